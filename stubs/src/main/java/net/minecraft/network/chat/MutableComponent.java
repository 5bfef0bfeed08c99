// Stand-in of Minecraft 1.20.1 (not the game): the one Component implementation: contents (literal or key+args), formats, siblings.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    /**
     * A plain list of every format applied, in order; the game folds each format into one Style,
     * so a later colour replaces an earlier one there, while this list keeps both.
     */
    private final List<ChatFormatting> formats = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format) { formats.add(format); return this; }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... fs) { formats.addAll(Arrays.asList(fs)); return this; }

    /** append */
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    /** append(String) */
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    /** Stand-in: the formats (colours, bold ...) applied to this component. */
    public List<ChatFormatting> standInFormats() { return Collections.unmodifiableList(formats); }

    /** This component's own text, without siblings. */
    public String standInOwnText() {
        if (key == null) return literal;
        String pattern = StandInLanguage.get(key, fallback);
        return StandInLanguage.format(pattern, args);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(standInOwnText());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public String toString() { return getString(); }
}
