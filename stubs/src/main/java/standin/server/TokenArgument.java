package standin.server;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A stand-in-only argument for the host commands: the text up to the next space (ids, numbers). */
public class TokenArgument implements ArgumentType<String> {
    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        if (reader.getCursor() == start) {
            throw new CommandSyntaxException("Expected a value");
        }
        return reader.getString().substring(start, reader.getCursor());
    }
}
