package net.minecraft.network.chat;

import net.minecraft.locale.Language;

/** Stand-in for Minecraft's MutableComponent, written for this mod: literal text or a key with arguments. */
public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final boolean translatable;

    MutableComponent(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    @Override
    public String getString() {
        return translatable ? Language.getInstance().format(text, args) : text;
    }

    /** Like the game's, the object text shows the structure rather than the resolved string. */
    @Override
    public String toString() {
        if (!translatable) {
            return "literal{" + text + "}";
        }
        return "translation{key='" + text + "', args=" + java.util.Arrays.toString(args) + "}";
    }
}
