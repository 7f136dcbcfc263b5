package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's EntityArgument, written for this mod: one entity, named by its UUID
 * or by {@code @e[type=<entity type id>]} (the first such entity).
 */
public class EntityArgument implements ArgumentType<String> {
    /** entity() */
    public static EntityArgument m_91449_() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String selector = reader.getString().substring(start, reader.getCursor());
        if (selector.isEmpty()) {
            throw new CommandSyntaxException("Expected an entity");
        }
        return selector;
    }

    /** getEntity */
    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return find(context.getSource(), context.getArgument(name, String.class));
    }

    /** Resolves a selector in the source's server; a missing entity is a syntax error, as in the game. */
    public static Entity find(CommandSourceStack source, String selector) throws CommandSyntaxException {
        String type = null;
        if (selector.startsWith("@e[type=") && selector.endsWith("]")) {
            type = selector.substring("@e[type=".length(), selector.length() - 1);
            if (!type.contains(":")) {
                type = "minecraft:" + type;
            }
        }
        for (ServerLevel level : source.getServer().m_129785_()) {
            for (Entity entity : level.getAllEntities()) {
                if (type != null ? entity.m_6095_().getId().toString().equals(type) : entity.m_20149_().equals(selector)) {
                    return entity;
                }
            }
        }
        throw new CommandSyntaxException("No entity was found");
    }
}
