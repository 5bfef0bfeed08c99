// Stand-in of Minecraft 1.20.1 (not the game): a block shape as a list of boxes in block-local coordinates (full cube or empty here).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    /** isEmpty */
    public boolean m_83281_() { return boxes.isEmpty(); }
    /** toAabbs */
    public List<AABB> m_83299_() { return boxes; }
    /** bounds (the first box; shapes here hold at most one) */
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return boxes.get(0);
    }
}
