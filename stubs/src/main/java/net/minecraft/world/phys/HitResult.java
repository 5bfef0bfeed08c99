// Stand-in of Minecraft 1.20.1 (not the game): what a ray cast hit, and where.
package net.minecraft.world.phys;

public abstract class HitResult {
    /** location */
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) { this.f_82445_ = location; }

    /** getType */
    public abstract Type m_6662_();
    /** getLocation */
    public Vec3 m_82450_() { return f_82445_; }

    public enum Type { MISS, BLOCK, ENTITY }
}
