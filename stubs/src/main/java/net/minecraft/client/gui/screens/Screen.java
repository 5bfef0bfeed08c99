// Stand-in of Minecraft 1.20.1 (not the game): a screen with size, font and title; draws nothing itself.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_; // title
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_; // width (gui-scaled)
    public int f_96544_; // height (gui-scaled)

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    // init(Minecraft, width, height): called by Minecraft.setScreen.
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_7856_();
    }

    protected void m_7856_() {}

    public void m_86600_() {} // tick

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    public void m_280273_(GuiGraphics graphics) {} // renderBackground

    public boolean m_6375_(double mouseX, double mouseY, int button) { return false; }

    public boolean m_7043_() { return true; } // isPauseScreen

    public void m_7379_() { // onClose
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }
}
