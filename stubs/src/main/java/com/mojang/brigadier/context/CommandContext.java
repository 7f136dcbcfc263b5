/** Stand-in for Brigadier's CommandContext, written for this mod: the source and the parsed arguments of one command line. */
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final CommandNode<S> node;

    public CommandContext(S source, Map<String, Object> arguments, CommandNode<S> node) {
        this.source = source;
        this.arguments = arguments;
        this.node = node;
    }

    public S getSource() {
        return source;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    /** The last node the line reached. */
    public CommandNode<S> getNode() {
        return node;
    }

    public Command<S> getCommand() {
        return node.getCommand();
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // Brigadier maps a primitive class such as int.class to its wrapper first; this stub does
        // not, so isInstance fails for it.
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                + ", not " + clazz.getSimpleName());
        }
        return clazz.cast(value);
    }
}
