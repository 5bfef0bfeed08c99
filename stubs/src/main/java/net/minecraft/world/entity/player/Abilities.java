// Stand-in of Minecraft 1.20.1 (not the game): player abilities as plain fields.
package net.minecraft.world.entity.player;

/**
 * Abilities have no NBT save or load here, while the game's class has both.
 */
public class Abilities {
    public boolean f_35934_;        // invulnerable
    public boolean f_35935_;        // flying
    public boolean f_35936_;        // mayfly
    public boolean f_35937_;        // instabuild
    public boolean f_35938_ = true; // mayBuild
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public float m_35942_() { return flyingSpeed; }
    public void m_35943_(float speed) { flyingSpeed = speed; }
    public float m_35947_() { return walkingSpeed; }
    public void m_35948_(float speed) { walkingSpeed = speed; }

    void standInCopy(Abilities o) {
        f_35934_ = o.f_35934_; f_35935_ = o.f_35935_; f_35936_ = o.f_35936_; f_35937_ = o.f_35937_; f_35938_ = o.f_35938_;
        flyingSpeed = o.flyingSpeed; walkingSpeed = o.walkingSpeed;
    }
}
