/** Stand-in for Brigadier's ParseResults, written for this mod: the chosen parse of a command line. */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, StringReader reader, CommandSyntaxException exception) {
        this.context = context;
        this.reader = reader;
        this.exception = exception;
    }

    /** Source, input, the arguments read and the last node reached. */
    public CommandContext<S> getContext() {
        return context;
    }

    /** The input with its cursor where parsing stopped. */
    public StringReader getReader() {
        return reader;
    }

    /** The error of the argument that failed to parse, or null. */
    public CommandSyntaxException getException() {
        return exception;
    }
}
