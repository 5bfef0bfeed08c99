// Stand-in of Minecraft 1.20.1 (not the game): the six block faces.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) { this.normal = new Vec3i(x, y, z); }

    /** get3DDataValue */
    public int m_122411_() { return ordinal(); }
    /** getStepX/Y/Z */
    public int m_122429_() { return normal.m_123341_(); }
    public int m_122430_() { return normal.m_123342_(); }
    public int m_122431_() { return normal.m_123343_(); }
    /** getNormal */
    public Vec3i m_122436_() { return normal; }
    /** getOpposite */
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    /** getAxis */
    public Axis m_122434_() { return normal.m_123341_() != 0 ? Axis.X : normal.m_123342_() != 0 ? Axis.Y : Axis.Z; }
    /** getName */
    public String m_122433_() { return name().toLowerCase(java.util.Locale.ROOT); }

    /**
     * Bare here; the game's axis also offers choose, isVertical and plane lookups.
     */
    public enum Axis { X, Y, Z }
}
