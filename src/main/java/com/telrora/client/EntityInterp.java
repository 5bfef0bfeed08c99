package com.telrora.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Smooth client-side teleport interpolation. {@link #begin} records a move, and each
 * {@link #step} places the entity a further fifth of the way along a straight line from the old
 * position (and rotation) to the new one, until it arrives.
 */
public final class EntityInterp {

    private record Track(Vec3 start, Vec3 target, float startYaw, float yaw, float startPitch,
                         float pitch, int step) {}

    private static final Map<UUID, Track> TRACKS = new HashMap<>();

    private EntityInterp() {}

    /** Begin gliding {@code entity} from its current position to ({@code x},{@code y},{@code z}). */
    public static boolean begin(Entity entity, double x, double y, double z, float yaw, float pitch) {
        // Replaces any track for the same UUID, so a new glide starts from wherever the entity
        // stands now, even mid-glide.
        TRACKS.put(entity.m_20148_(), new Track(entity.m_20182_(), new Vec3(x, y, z),
            entity.m_146908_(), yaw, entity.m_146909_(), pitch, 0));
        return true;
    }

    /** One glide step: place the entity along the line, dropping the track once it arrives. */
    public static void step(Entity entity) {
        Track t = TRACKS.get(entity.m_20148_());
        if (t == null) return;
        int total = 5;
        // Always interpolated from the recorded start, so the five steps land at exactly 0.2, 0.4,
        // 0.6, 0.8 and 1.0 of the way.
        int s = Math.min(t.step() + 1, total);
        double p = s / (double) total;
        Vec3 pos = t.start().m_165921_(t.target(), p);
        entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        entity.m_146922_(Mth.m_14189_((float) p, t.startYaw(), t.yaw()));
        entity.m_146926_(Mth.m_14179_((float) p, t.startPitch(), t.pitch()));
        if (entity instanceof LivingEntity le) {
            le.f_20885_ = le.m_146908_();
            le.f_20886_ = le.m_146908_();
        }
        // The fifth step lands on the target and ends the track. Records are immutable, so the
        // step count is kept in a new one.
        if (s >= total) TRACKS.remove(entity.m_20148_());
        else TRACKS.put(entity.m_20148_(),
            new Track(t.start(), t.target(), t.startYaw(), t.yaw(), t.startPitch(), t.pitch(), s));
    }

    public static void clear() { TRACKS.clear(); }
}
