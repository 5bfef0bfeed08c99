/*
 * Hooks ClientLevel.tickNonPassenger to slow entities on the client. Projectiles have their
 * m_20184_ vector scaled down by TimeSlow.projectileFactor for the tick, then rebuilt at TAIL from
 * a snapshot kept in a static map keyed by m_20148_. Other entities inside TimeSlow skip the
 * normal tick and are moved by EntityInterp.step instead. mc.f_91074_ is never affected by this
 * hook.
 */
package com.telrora.mixin;

import com.telrora.client.EntityInterp;
import com.telrora.skill.TimeSlow;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class ClientTimeSlowMixin {

    @Unique
    private record TelroraSnap(Vec3 velocity, float factor) {}

    @Unique
    private static final Map<UUID, TelroraSnap> TELRORA_SNAPSHOT = new HashMap<>();

    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void telrora$slowClientTime(Entity entity, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        if (entity == mc.f_91074_) return;
        if (entity instanceof Projectile proj) {
            float f = TimeSlow.projectileFactor(proj);
            if (f < 1.0F) {
                TELRORA_SNAPSHOT.put(proj.m_20148_(), new TelroraSnap(proj.m_20184_(), f));
                proj.m_20256_(proj.m_20184_().m_82490_(f));
            }
            return;
        }
        if (!TimeSlow.isInside(entity)) return;
        // ci.cancel() only stops the original method after this hook returns, so the f_19797_
        // increment below still runs whenever animClockTick says so.
        entity.m_146867_();
        EntityInterp.step(entity);
        ci.cancel();
        if (TimeSlow.animClockTick(entity)) {
            entity.f_19797_++;
        }
    }

    @Inject(method = "tickNonPassenger", at = @At("TAIL"))
    private void telrora$restoreProjectilePhysics(Entity entity, CallbackInfo ci) {
        if (!(entity instanceof Projectile proj)) return;
        TelroraSnap snap = TELRORA_SNAPSHOT.remove(proj.m_20148_());
        if (snap == null) return;
        // With factor 0.5 and a saved vector of (2,0,0), if the tick leaves (1,-0.1,0), then extra
        // is (0,-0.1,0) and the result is (2,-0.05,0). The saved vector comes back plus the tick's
        // own change, scaled by the factor.
        Vec3 intended = snap.velocity().m_82490_(snap.factor());
        Vec3 actual = proj.m_20184_();
        Vec3 extra = actual.m_82546_(intended);
        proj.m_20256_(snap.velocity().m_82549_(extra.m_82490_(snap.factor())));
    }
}
