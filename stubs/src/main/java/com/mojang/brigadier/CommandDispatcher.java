/** Stand-in for Brigadier's CommandDispatcher, written for this mod: registers the command tree, parses and runs command lines and completes partial ones. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) {
            throw parse.getException();
        }
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error: "
                + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]");
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        List<ParseResults<S>> parses = new ArrayList<>();
        parseChildren(root, new StringReader(input), source, new LinkedHashMap<>(), parses);
        // A stable sort keeps registration order among equally good parses.
        parses.sort(Comparator.<ParseResults<S>>comparingInt(p -> p.getReader().canRead() ? 1 : 0)
            .thenComparingInt(p -> p.getException() != null ? 1 : 0));
        return parses.get(0);
    }

    /** Adds to {@code out} every parse of the rest of the input below {@code node}. */
    private void parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                               List<ParseResults<S>> out) {
        int start = reader.getCursor();
        String input = reader.getString();
        if (!reader.canRead()) {
            out.add(new ParseResults<>(new CommandContext<>(source, arguments, node), reader, null));
            return;
        }
        int end = input.indexOf(' ', start);
        String word = input.substring(start, end < 0 ? input.length() : end);

        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(source)) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof ArgumentCommandNode && child.canUse(source)) {
                    candidates.add(child);
                }
            }
        }
        if (candidates.isEmpty()) {
            out.add(new ParseResults<>(new CommandContext<>(source, arguments, node), reader, null));
            return;
        }

        for (CommandNode<S> child : candidates) {
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(childReader, childArguments);
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                out.add(new ParseResults<>(new CommandContext<>(source, arguments, node), new StringReader(reader), e));
                continue;
            }
            if (childReader.canRead(2)) {
                childReader.skip();
                parseChildren(child, childReader, source, childArguments, out);
            } else {
                out.add(new ParseResults<>(new CommandContext<>(source, childArguments, child), childReader, null));
            }
        }
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        S source = parse.getContext().getSource();
        // The partial token starts after the last space anywhere in the line, so a quoted argument
        // that contains a space is cut there, unlike Brigadier, which takes the start from the
        // ranges of the parsed nodes.
        int start = input.lastIndexOf(' ') + 1;
        String partial = input.substring(start);

        // The nodes reached by the complete tokens before the partial one.
        List<ParseResults<S>> prefixParses = new ArrayList<>();
        StringReader prefixReader = new StringReader(input.substring(0, Math.max(start - 1, 0)));
        if (start == 0) {
            prefixParses.add(new ParseResults<>(new CommandContext<>(source, new LinkedHashMap<>(), root), prefixReader, null));
        } else {
            parseChildren(root, prefixReader, source, new LinkedHashMap<>(), prefixParses);
        }

        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (ParseResults<S> prefix : prefixParses) {
            if (prefix.getException() != null || prefix.getReader().canRead()) {
                continue;
            }
            CommandContext<S> context = new CommandContext<>(source, prefix.getContext().getArguments(),
                prefix.getContext().getNode());
            for (CommandNode<S> child : context.getNode().getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                if (child instanceof LiteralCommandNode) {
                    if (child.getName().toLowerCase(Locale.ROOT).startsWith(partial.toLowerCase(Locale.ROOT))) {
                        futures.add(builder.suggest(child.getName()).buildFuture());
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    if (argument.getCustomSuggestions() != null) {
                        try {
                            futures.add(argument.getCustomSuggestions().getSuggestions(context, builder));
                        } catch (CommandSyntaxException e) {
                            // No suggestions from a provider that cannot read the line.
                        }
                    } else {
                        futures.add(argument.getType().listSuggestions(context, builder));
                    }
                }
            }
        }

        Set<String> texts = new LinkedHashSet<>();
        for (CompletableFuture<Suggestions> future : futures) {
            for (Suggestion suggestion : future.join().getList()) {
                texts.add(suggestion.getText());
            }
        }
        // Suggestions are merged by text alone and kept in first-seen order with no range, unlike
        // Brigadier, which sorts the merged suggestions ignoring case and keeps their ranges.
        List<Suggestion> list = new ArrayList<>();
        for (String text : texts) {
            list.add(new Suggestion(text));
        }
        return CompletableFuture.completedFuture(new Suggestions(list));
    }
}
