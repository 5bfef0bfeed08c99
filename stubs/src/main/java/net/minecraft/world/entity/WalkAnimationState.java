// Stand-in of Minecraft 1.20.1 (not the game): limb swing state of a living entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float f_267358_;

    public float m_267731_() { return speed; }
    public void m_267771_(float speed) { this.speed = speed; }
    public float m_267756_() { return f_267358_; }

    /** update(movement, factor): eases the speed towards the movement and advances the position. */
    public void m_267566_(float movement, float factor) {
        speedOld = speed;
        speed += (Math.min(movement, 1.0F) - speed) * factor;
        f_267358_ += speed;
    }
}
