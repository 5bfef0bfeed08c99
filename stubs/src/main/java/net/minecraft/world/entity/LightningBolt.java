// Stand-in of Minecraft 1.20.1 (not the game): a lightning bolt that strikes once (damage + fire around it, EntityStruckByLightningEvent first) and goes away.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;

public class LightningBolt extends Entity {
    private int life = 2;
    @Nullable private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /** setCause */
    public void m_20879_(@Nullable ServerPlayer cause) { this.cause = cause; }
    @Nullable public ServerPlayer m_20870_() { return cause; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (life == 2 && !m_9236_().f_46443_) {
            for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(3.0, 6.0, 3.0), Entity::m_6084_)) {
                if (MinecraftForge.EVENT_BUS.post(new EntityStruckByLightningEvent(e, this))) continue;
                // The game calls thunderHit, so creepers charge and pigs transform; this stub only
                // burns and hurts, and places no fire blocks.
                e.m_20254_(8);
                e.m_6469_(m_269291_().m_269548_(), 5.0F);
            }
        }
        if (--life < 0) m_146870_();
    }
}
