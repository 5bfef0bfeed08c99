// Stand-in of Minecraft 1.20.1 (not the game): draws nothing, keeps the text and the filled rectangles it is asked to draw.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> text = new ArrayList<>();
    private final List<int[]> fills = new ArrayList<>();

    public PoseStack m_280168_() { return pose; }

    // Driver: every string drawn so far, in drawing order.
    public List<String> standInText() { return text; }

    // Driver: every rectangle filled so far as {x1, y1, x2, y2, colour}, in drawing order.
    public List<int[]> standInFills() { return fills; }

    private int draw(Font font, String s, int x) {
        text.add(s);
        return x + font.m_92895_(s);
    }

    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) { return draw(font, s, x); }
    public int m_280614_(Font font, Component c, int x, int y, int color, boolean shadow) { return draw(font, c.getString(), x); }
    public int m_280488_(Font font, String s, int x, int y, int color) { return draw(font, s, x); }
    public int m_280430_(Font font, Component c, int x, int y, int color) { return draw(font, c.getString(), x); }
    public void m_280137_(Font font, String s, int x, int y, int color) { draw(font, s, x); }
    public void m_280653_(Font font, Component c, int x, int y, int color) { draw(font, c.getString(), x); }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { fills.add(new int[] {x1, y1, x2, y2, color}); }
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {}
}
