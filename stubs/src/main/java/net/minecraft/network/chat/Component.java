package net.minecraft.network.chat;

/** Stand-in for Minecraft's Component, written for this mod: literal and translatable text. */
public interface Component {
    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, args, true);
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, new Object[0], true);
    }

    /** literal(text) */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, new Object[0], false);
    }

    /** The text as shown, translated through the loaded language files. */
    String getString();
}
