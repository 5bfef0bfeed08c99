// Stand-in of Minecraft 1.20.1 (not the game): an effect with duration (-1 = infinite), amplifier and flags; counts down.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    public static final int f_267414_ = -1; // INFINITE_DURATION
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_19571_() { return ambient; }
    public boolean m_19572_() { return visible; }
    public boolean m_19575_() { return showIcon; }
    public boolean m_267633_() { return duration == f_267414_; }

    private boolean shorterThan(MobEffectInstance other) {
        return !m_267633_() && (other.m_267633_() || duration < other.duration);
    }

    /** update: merges a new instance of the same effect (higher amplifier wins, else the longer duration); true if changed. */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        // When a higher amplifier replaces this one, the weaker instance is simply lost; the game
        // keeps it as a hidden effect that resumes once the stronger one runs out.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && shorterThan(other)) {
            duration = other.duration;
            changed = true;
        }
        if (!other.ambient && ambient || changed) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    /** tick: applies the effect on its duration ticks and counts down; false once it has run out. */
    public boolean m_19552_(LivingEntity entity, Runnable onUpdate) {
        // onUpdate is ignored here; the game calls it when a hidden weaker instance takes over at
        // the end of the duration.
        if (duration == 0) return false;
        if (effect.m_6584_(duration, amplifier)) m_19553_(entity);
        if (!m_267633_()) duration--;
        return duration != 0;
    }

    /** applyEffect */
    public void m_19553_(LivingEntity entity) {
        if (duration != 0) effect.m_6742_(entity, amplifier);
    }

    @Override
    public String toString() {
        return effect.m_19481_() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
