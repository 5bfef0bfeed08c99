// Stand-in of Minecraft 1.20.1 (not the game): chat text: literal or translatable (from assets/*/lang/en_us.json) plus siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** The plain text of this component and its siblings. */
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, null, new Object[0]); }

    /** empty */
    static MutableComponent m_237119_() { return m_237113_(""); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, null, new Object[0]); }

    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, null, args); }

    /** translatableWithFallback */
    static MutableComponent m_264568_(String key, String fallback) { return new MutableComponent(null, key, fallback, new Object[0]); }
}
