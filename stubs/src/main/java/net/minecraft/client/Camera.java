// Stand-in of Minecraft 1.20.1 (not the game): camera at the entity's eyes, with its rotations.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;
    private float xRot, yRot, roll;

    // Place the camera at the entity's interpolated eye position.
    public void standInSetup(Entity entity, float partialTick) {
        this.entity = entity;
        this.position = entity.m_20299_(partialTick);
        this.xRot = entity.m_146909_();
        this.yRot = entity.m_146908_();
        this.roll = 0.0F;
    }

    public Vec3 m_90583_() { return position; }
    public float m_90589_() { return xRot; }
    public float m_90590_() { return yRot; }
    public Entity m_90592_() { return entity; }

    // Angles after ViewportEvent.ComputeCameraAngles.
    public void standInAngles(float yaw, float pitch, float roll) {
        this.yRot = yaw;
        this.xRot = pitch;
        this.roll = roll;
    }

    public float standInRoll() { return roll; }
}
