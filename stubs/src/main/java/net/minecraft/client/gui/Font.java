// Stand-in of Minecraft 1.20.1 (not the game): fixed-width font (6 px a char, line height 9).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9; // lineHeight

    public int m_92895_(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }

    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    // The longest prefix of text that fits in maxWidth.
    public String m_92834_(String text, int maxWidth) {
        int n = Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH));
        return text.substring(0, n);
    }
}
