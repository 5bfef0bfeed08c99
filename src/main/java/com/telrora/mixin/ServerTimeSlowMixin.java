/*
 * Applies TimeSlow to ServerLevel.tickNonPassenger. Projectiles are handled as in
 * ClientTimeSlowMixin: the m_20184_ vector is scaled by projectileFactor for one tick, snapshotted
 * in a static map by m_20148_, and rebuilt at TAIL as the saved vector plus the tick's own change
 * scaled by the factor. Any other entity for which TimeSlow.shouldSkip is true loses its whole
 * tick, with no interpolation step.
 */
package com.telrora.mixin;

import com.telrora.skill.TimeSlow;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class ServerTimeSlowMixin {

    @Unique
    private record TelroraSnap(Vec3 velocity, float factor) {}

    @Unique
    private static final Map<UUID, TelroraSnap> TELRORA_SNAPSHOT = new HashMap<>();

    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void telrora$slowTime(Entity entity, CallbackInfo ci) {
        if (entity instanceof Projectile proj) {
            float f = TimeSlow.projectileFactor(proj);
            if (f < 1.0F) {
                TELRORA_SNAPSHOT.put(proj.m_20148_(), new TelroraSnap(proj.m_20184_(), f));
                proj.m_20256_(proj.m_20184_().m_82490_(f));
            }
            return;
        }
        if (TimeSlow.shouldSkip(entity)) {
            ci.cancel();
        }
    }

    @Inject(method = "tickNonPassenger", at = @At("TAIL"))
    private void telrora$restoreProjectilePhysics(Entity entity, CallbackInfo ci) {
        if (!(entity instanceof Projectile proj)) return;
        TelroraSnap snap = TELRORA_SNAPSHOT.remove(proj.m_20148_());
        if (snap == null) return;
        Vec3 intended = snap.velocity().m_82490_(snap.factor());
        Vec3 actual = proj.m_20184_();
        Vec3 extra = actual.m_82546_(intended);
        proj.m_20256_(snap.velocity().m_82549_(extra.m_82490_(snap.factor())));
    }
}
