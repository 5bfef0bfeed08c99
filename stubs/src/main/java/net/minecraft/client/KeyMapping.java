// Stand-in of Minecraft 1.20.1 (not the game): a key binding a driver can press, hold and release.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Type type;
    private final int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    public boolean m_90857_() { return down; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    // Driver: key goes down (counts one click) and stays held.
    public void standInPress() {
        if (!down) clickCount++;
        down = true;
    }

    public void standInRelease() { down = false; }

    // Driver: one click that is already released (consumeClick sees it, isDown does not).
    public void standInClick() {
        clickCount++;
    }

    @Override
    public String toString() { return name + "(" + type + " " + key + ")"; }
}
