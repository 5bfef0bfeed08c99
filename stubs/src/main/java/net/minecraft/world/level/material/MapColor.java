// Stand-in of Minecraft 1.20.1 (not the game): a map colour (id and RGB).
package net.minecraft.world.level.material;

public final class MapColor {
    /** COLOR_BLACK */
    public static final MapColor f_283927_ = new MapColor(29, 0x191919);

    private final int id, col;

    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
