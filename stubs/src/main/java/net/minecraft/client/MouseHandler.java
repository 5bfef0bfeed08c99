// Stand-in of Minecraft 1.20.1 (not the game): mouse position (window pixels) a driver can move.
package net.minecraft.client;

public class MouseHandler {
    private double x, y;

    public double m_91589_() { return x; }
    public double m_91594_() { return y; }

    public void standInMove(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
