// Stand-in of Forge 47 (not Forge): entity events (Size, EyeHeight).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }

    /** Posted when an entity's size is recomputed; listeners may change it. */
    public static class Size extends EntityEvent {
        private final EntityDimensions oldSize;
        private final float oldEyeHeight;
        private EntityDimensions newSize;
        private float newEyeHeight;

        public Size(Entity entity, EntityDimensions oldSize, float oldEyeHeight) {
            super(entity);
            this.oldSize = this.newSize = oldSize;
            this.oldEyeHeight = this.newEyeHeight = oldEyeHeight;
        }

        public EntityDimensions getOldSize() { return oldSize; }
        public EntityDimensions getNewSize() { return newSize; }
        public void setNewSize(EntityDimensions size) { setNewSize(size, false); }
        /** With updateEyeHeight the eye height becomes 85 % of the new height. */
        public void setNewSize(EntityDimensions size, boolean updateEyeHeight) {
            newSize = size;
            if (updateEyeHeight) newEyeHeight = size.f_20378_ * 0.85F;
        }
        public float getOldEyeHeight() { return oldEyeHeight; }
        public float getNewEyeHeight() { return newEyeHeight; }
        public void setNewEyeHeight(float h) { newEyeHeight = h; }
    }

    /** Posted when an entity's eye height is asked for; listeners may change it. */
    public static class EyeHeight extends EntityEvent {
        private final float oldHeight;
        private float newHeight;

        public EyeHeight(Entity entity, float eyeHeight) {
            super(entity);
            oldHeight = newHeight = eyeHeight;
        }

        public float getOldEyeHeight() { return oldHeight; }
        public float getNewEyeHeight() { return newHeight; }
        public void setNewEyeHeight(float h) { newHeight = h; }
    }
}
