/*
 * Keeps a player's abilities: a fixed set of abilities, each with an id, a cooldown in ticks and
 * flags for aiming and charging, is filtered per player into a usable list, and one of them is
 * remembered as selected. Key presses enter through use, or through beginHold and releaseHold for
 * held keys; pickReady decides which ability fires, castNow or castAuto runs it, and markCooldown
 * records the game tick at which it is ready again. All per-player state lives in static
 * concurrent maps keyed by the player's UUID. clear drops all of it, while onLogout drops only the
 * charge hold and the melee combo state. The same class also implements three abilities: a
 * teleport along the look direction, a warp behind an aimed creature and a thrown world-slash
 * projectile.
 */
package com.telrora.skill;

import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationKeys;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.AnalyzeData;
import com.telrora.adapt.TelroraOptions;
import com.telrora.adapt.Track;
import com.telrora.advancement.TelroraAdvancements;
import com.telrora.entity.WorldSlashProjectile;
import com.telrora.handler.WheelHandler;
import com.telrora.network.TelroraNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class BladeAbilities {

    /**
     * No instances are made; all state is static and is shared across players through UUID keys.
     */
    private BladeAbilities() {
    }

    /**
     * Each constant supplies its unlock test and cast action as overrides. cooldown is in ticks.
     * aimed makes castNow and castAuto point at ShadowDomain's target first. melee makes beginHold
     * start a charge instead of firing at once.
     */
    public enum Ability {
        TELEPORT("teleport", 40, false, false) {
            @Override
            public boolean unlocked(Player player) {
                // Unlocks once the attack-track adaptation value for endermen reaches 1.0.
                return AdaptationManager.data(player).get(Track.ATTACK, "entity:minecraft:enderman") >= 1.0F;
            }

            @Override
            public void cast(Player player) {
                BladeAbilities.teleport(player);
            }
        },
        SPACE_CUT("space_cut", 200, true, false) {
            @Override
            public boolean unlocked(Player player) {
                AdaptationData data = AdaptationManager.data(player);
                // Unlocks once any attack key starting with "entity:" has a value of 10.0 or more.
                // Other attack keys are skipped, and an empty key set leaves the ability locked.
                for (String key : data.keys(Track.ATTACK)) {
                    if (key.startsWith("entity:") && data.get(Track.ATTACK, key) >= 10.0F) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void cast(Player player) {
                BladeAbilities.spaceCut(player);
            }
        },
        WATER_JET("water_jet", 40, true, false) {
            @Override
            public boolean unlocked(Player player) {
                return WaterJet.unlocked(player);
            }

            @Override
            public void cast(Player player) {
                WaterJet.cast(player);
            }
        },
        FIRE_ARROW("fire_arrow", 60, true, false) {
            @Override
            public boolean unlocked(Player player) {
                return FireArrow.unlocked(player);
            }

            @Override
            public void cast(Player player) {
                FireArrow.cast(player);
            }
        },
        SHRINE("shrine", 300, false, false) {
            @Override
            public boolean unlocked(Player player) {
                return MalevolentShrine.unlocked(player);
            }

            @Override
            public void cast(Player player) {
                MalevolentShrine.cast(player);
            }
        },
        WARP("warp", 100, true, false) {
            @Override
            public boolean unlocked(Player player) {
                return AnalyzeData.warpLearned(player);
            }

            @Override
            public void cast(Player player) {
                BladeAbilities.warp(player);
            }
        },
        ANTI_GRAVITY("anti_gravity", 240, false, false) {
            @Override
            public boolean unlocked(Player player) {
                return AntiGravity.unlocked(player);
            }

            @Override
            public void cast(Player player) {
                AntiGravity.cast(player);
            }
        },
        LIGHT_PUNCH("light_punch", 12, false, true) {
            @Override
            public boolean unlocked(Player player) {
                return true; // 근접 기술은 항상 습득 상태
            }

            @Override
            public void cast(Player player) {
                // The charge here is always 0. The real charge reaches MeleeCombo only through
                // castNow or releaseHold, which call it directly instead of going through cast.
                MeleeCombo.light(player, 0);
            }
        },
        CHARGED_PUNCH("charged_punch", 70, false, true) {
            @Override
            public boolean unlocked(Player player) {
                return true;
            }

            @Override
            public void cast(Player player) {
                MeleeCombo.heavy(player, 0);
            }
        },
        COMBO("combo", 110, false, true) {
            @Override
            public boolean unlocked(Player player) {
                return true;
            }

            @Override
            public void cast(Player player) {
                MeleeCombo.comboBurst(player);
            }
        };

        private final String id;
        private final int cooldown;
        private final boolean aimed;
        private final boolean melee;

        Ability(String id, int cooldown, boolean aimed, boolean melee) {
            this.id = id;
            this.cooldown = cooldown;
            this.aimed = aimed;
            this.melee = melee;
        }

        /**
         * 근접 기술 — 차지 필요. 뗄 때 차지 진행도로 서버가 판정(BlackFlash).
         */
        public boolean melee() {
            return melee;
        }

        public String id() {
            return id;
        }

        public int cooldown() {
            return cooldown;
        }

        /**
         * 발동 시 조준이 필요한 기술 — ShadowDomain의 표적을 쓴다.
         */
        public boolean aims() {
            return aimed;
        }

        public Component display() {
            // The text is keyed by the id, e.g. FIRE_ARROW gives "telrora.ability.fire_arrow".
            return Component.m_237115_("telrora.ability." + id);
        }

        /**
         * 이 플레이어가 기술을 습득했는지.
         */
        public abstract boolean unlocked(Player player);

        /**
         * Runs the effect only. Unlock checks, option toggles and cooldown bookkeeping are done by
         * the callers in the outer class.
         */
        public abstract void cast(Player player);
    }

    /**
     * Immutable list grouping four of the abilities, in the order written.
     */
    public static final List<Ability> DAMAGE_POOL = List.of(Ability.FIRE_ARROW, Ability.WATER_JET, Ability.SHRINE,
            Ability.ANTI_GRAVITY);
    /**
     * Selected ability per player, stored as the id string. current checks it against the usable
     * list on every read, so a stale id falls back to the first usable ability.
     */
    private static final Map<UUID, String> SELECTED = new ConcurrentHashMap<>();
    /**
     * Per player, a map from ability id to the game tick at which that ability is ready again. A
     * missing entry reads as 0, which means ready.
     */
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Ability ids already seen per player. A missing set means no baseline has been taken yet; see
     * announceUnlocks.
     */
    private static final Map<UUID, Set<String>> ANNOUNCED = new ConcurrentHashMap<>();

    /**
     * Without the wheel nothing happens beyond the notice. Crouching (the sneak check) cycles the
     * selection, and otherwise the selected ability is cast.
     */
    public static void use(Player player) {
        if (!WheelHandler.hasWheel(player)) {
            message(player, Component.m_237115_("chat.telrora.ability.nowheel")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        if (player.m_6144_()) {
            cycle(player);
        } else {
            cast(player);
        }
    }

    /**
     * 다음 기술로 선택을 넘긴다 — 쿨다운이어도 선택은 된다.
     */
    public static void cycle(Player player) {
        cycle(player, 1);
    }

    /**
     * The current index defaults to 0 when the stored id is missing or no longer usable, so the
     * first step from an unknown selection lands on index delta.
     */
    public static void cycle(Player player, int delta) {
        List<Ability> list = usable(player);
        if (list.isEmpty()) {
            message(player, Component.m_237115_("chat.telrora.ability.none")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        String current = SELECTED.get(player.m_20148_());
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id().equals(current)) {
                index = i;
                break;
            }
        }
        int size = list.size();
        // The double modulo keeps negative deltas in range. With size 3, index 0 and delta -1: (-1
        // % 3 + 3) % 3 = 2, the last ability.
        Ability picked = list.get(((index + delta) % size + size) % size);
        SELECTED.put(player.m_20148_(), picked.id());
        message(player, Component.m_237110_("chat.telrora.ability.switch", picked.display())
                .m_130940_(ChatFormatting.AQUA));
        // Only server players get the HUD refresh. The selection is stored either way.
        if (player instanceof ServerPlayer sp) {
            AdaptationManager.syncHud(sp, AdaptationManager.data(sp));
        }
    }

    /**
     * 휠 조각으로 직접 선택 — 사용 가능 리스트 기준 등분.
     */
    public static final int WHEEL_SLOTS = 8;

    /**
     * Maps one of eight wheel slices onto the usable list. Unlike cycle, it reports failure by
     * returning false and sends no chat notice.
     */
    public static boolean selectSlot(Player player, int slot) {
        if (slot < 0 || slot >= WHEEL_SLOTS) return false;
        List<Ability> list = usable(player);
        if (list.isEmpty()) return false;
        // Slots are spread evenly over the list. With 3 usable abilities, slots 0–2 give index 0,
        // slots 3–5 give 1, and slots 6–7 give 2 (7*3/8 = 2). With more than eight abilities, some
        // indices have no slot: with 10, indices 4 and 9 are skipped.
        int index = slot * list.size() / WHEEL_SLOTS;
        if (index >= list.size()) return false;
        Ability picked = list.get(index);
        SELECTED.put(player.m_20148_(), picked.id());
        message(player, Component.m_237110_("chat.telrora.ability.switch", picked.display())
                .m_130940_(ChatFormatting.AQUA));
        if (player instanceof ServerPlayer sp) {
            AdaptationManager.syncHud(sp, AdaptationManager.data(sp));
        }
        return true;
    }

    /**
     * 선택된 기술을 쓰고, 쿨다운이면 쿨이 찬 다음 기술로 자동 교체한다.
     */
    public static void cast(Player player) {
        cast(player, 0);
    }

    /**
     * pickReady may move the selection to another ready ability. When nothing is ready, the player
     * is told either how many seconds the selected ability still needs or that no ability is
     * available.
     */
    public static void cast(Player player, int charge) {
        Ability ability = pickReady(player);
        if (ability == null) {
            // 선택한 기술이 쿨다운이면 남은 시간을 안내한다
            Ability selected = current(player);
            if (selected != null) {
                long now = player.m_9236_().m_46467_();
                long until = cooldownUntil(player, selected);
                if (now < until) {
                    // Remaining ticks are rounded up to whole seconds. For example, 21 ticks left
                    // gives (21 + 19) / 20 = 2, and exactly 20 ticks gives 1.
                    message(player, Component.m_237110_("chat.telrora.ability.cooling",
                            selected.display(), (until - now + 19) / 20)
                            .m_130940_(ChatFormatting.DARK_GRAY));
                    return;
                }
            }
            message(player, Component.m_237115_("chat.telrora.ability.none").m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        castNow(player, ability, charge);
    }

    private static void castNow(Player player, Ability ability, int charge) {
        // Empowerment is read once, before the cast, and the same value decides both the aiming
        // and the halved cooldown below.
        boolean empowered = ShadowDomain.empowers(player);
        // An aimed ability turns toward ShadowDomain's target only while empowered, and only for a
        // server player.
        if (empowered && ability.aims() && player instanceof ServerPlayer sp) {
            ShadowDomain.aimAt(sp);
        }
        // Melee abilities are routed here instead of through Ability.cast, so the charge value
        // reaches MeleeCombo.
        switch (ability) {
            case LIGHT_PUNCH -> MeleeCombo.light(player, charge);
            case CHARGED_PUNCH -> MeleeCombo.heavy(player, charge);
            case COMBO -> MeleeCombo.comboBurst(player);
            default -> ability.cast(player);
        }
        // The cooldown is recorded after the cast, whether or not the cast itself succeeded, e.g.
        // a teleport that was blocked.
        markCooldown(player, ability, empowered);
    }

    // === 차지 기술 — 누른 동안 모으고, 떼면 발동 ===

    private record Hold(Ability ability, long since) {
    }

    /**
     * At most one pending charge per player. An entry means the key is still held, and since
     * records the press tick.
     */
    private static final Map<UUID, Hold> HOLD = new ConcurrentHashMap<>();
    private static final long MAX_CHARGE = 400; // 20초 — 초과 시 자동 발동

    /**
     * 스킬키를 누르기 시작 — 근접 기술은 차지를 시작하고, 그 외 기술은 바로 발동한다.
     */
    public static void beginHold(Player player) {
        if (!WheelHandler.hasWheel(player)) {
            message(player, Component.m_237115_("chat.telrora.ability.nowheel")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        // A repeated press while already holding is ignored, so the start tick of the charge is
        // not reset.
        if (HOLD.containsKey(player.m_20148_())) {
            return;
        }
        // The same ready-ability choice as a plain cast, including the automatic switch away from
        // a cooling selection.
        Ability ability = pickReady(player);
        if (ability == null) {
            // 준비된 기술이 없으면 안내만 (cast가 안내 담당)
            cast(player, 0);
            return;
        }
        if (ability == Ability.COMBO) {
            // 콤보는 누르는 순간 시작하고 쿨다운도 이때 건다
            if (!MeleeCombo.comboStart(player)) {
                return;
            }
            markCooldown(player, ability, ShadowDomain.empowers(player));
        } else if (!ability.melee()) {
            // 비차지·비콤보: 한 번에 발동
            castNow(player, ability, 0);
            return;
        }
        // Only melee abilities reach this point, COMBO included. The stored tick is what
        // releaseHold measures the charge from.
        HOLD.put(player.m_20148_(), new Hold(ability, player.m_9236_().m_46467_()));
        if (player instanceof ServerPlayer sp) {
            // Tells the client the BlackFlash zone width for the ability being charged.
            TelroraNetwork.sendBlackFlashZone(sp, BlackFlash.zoneWidth(player, ability.id()));
        }
    }

    /**
     * 스킬키를 뗐다 — 차지한 만큼 발동. clientProgress = 떼는 순간 클라 측정값.
     */
    public static void releaseHold(Player player, float clientProgress) {
        // Removing the entry first means a second release, or tickHold after a release, finds
        // nothing and does nothing.
        Hold hold = HOLD.remove(player.m_20148_());
        if (hold == null) {
            return;
        }
        long elapsed = player.m_9236_().m_46467_() - hold.since();
        // charge is the held ticks capped at MAX_CHARGE. serverProgress is the held ticks divided
        // by the ability's full charge time, clamped to 0..1; holding 30 ticks of a 60-tick charge
        // gives 0.5. A full time of 0 or less gives 0.
        int charge = (int) Math.min(MAX_CHARGE, elapsed);
        int full = MeleeCombo.chargeTicks(hold.ability().id());
        float serverProgress = full <= 0 ? 0f : Math.min(1f, Math.max(0f, elapsed / (float) full));
        if (hold.ability().melee()) {
            // 판정 — 차지했던 기술로 맞춘다
            BlackFlash.check(player, clientProgress, serverProgress, hold.ability().id());
        }
        // Light and charged punches fire now with the charge. COMBO has been running since the
        // press and is only stopped here. Any other ability has nothing to do on release.
        switch (hold.ability()) {
            case LIGHT_PUNCH -> MeleeCombo.light(player, charge);
            case CHARGED_PUNCH -> MeleeCombo.heavy(player, charge);
            case COMBO -> MeleeCombo.comboStop(player);
            default -> {
            }
        }
        // COMBO's cooldown was already set when the key was pressed, so only the other held
        // abilities get one here.
        if (hold.ability() != Ability.COMBO) {
            markCooldown(player, hold.ability(), ShadowDomain.empowers(player));
        }
    }

    /**
     * 죽었거나 MAX_CHARGE를 넘기면 뗀 것으로 처리한다.
     */
    public static void tickHold(Player player) {
        Hold hold = HOLD.get(player.m_20148_());
        if (hold == null) {
            return;
        }
        // The comparison is strictly greater than, so the automatic release comes on the first
        // tick past 400 held ticks. releaseHold still caps the charge at 400.
        if (!player.m_6084_() || player.m_9236_().m_46467_() - hold.since() > MAX_CHARGE) {
            releaseHold(player, -1f); // -1 = 클라 측정값 없음
        }
    }

    public static boolean charging(Player player) {
        return HOLD.containsKey(player.m_20148_());
    }

    // === 표적 시너지 — 시스템의 표적은 공유한다 ===

    /**
     * 자동 교체 후보에서 빼는 이동 기술 — 직접 선택했을 때만 발동한다.
     */
    private static final Set<Ability> NO_AUTO = Set.of(Ability.TELEPORT, Ability.WARP, Ability.SPACE_CUT);
    /**
     * Farthest distance, in blocks, that teleport tries first.
     */
    private static final double TELEPORT_RANGE = 16.0;

    /**
     * Choice order: first, the selected ability if it is ready. A NO_AUTO selection never falls
     * through to another ability. Otherwise the next ready ability that is not NO_AUTO is taken,
     * going forward from the selection in list order and wrapping around. Returns null if none is
     * ready.
     */
    private static Ability pickReady(Player player) {
        List<Ability> list = usable(player);
        if (list.isEmpty()) {
            return null;
        }
        Ability selected = current(player);
        long now = player.m_9236_().m_46467_();
        if (selected != null) {
            if (NO_AUTO.contains(selected)) {
                // 이동/순간 기술은 명시적으로 선택했을 때만 발동 (선택==쿨타임이면 안내로)
                return now >= cooldownUntil(player, selected) ? selected : null;
            }
            if (now >= cooldownUntil(player, selected)) {
                return selected;
            }
        }
        // current always returns a member of the usable list, so indexOf finds it. With [A, B, C]
        // and B selected but cooling, the loop tries C, then A, then B again, which is skipped
        // while it cools.
        int start = selected == null ? 0 : list.indexOf(selected) + 1;
        for (int i = 0; i < list.size(); i++) {
            Ability candidate = list.get((start + i) % list.size());
            if (NO_AUTO.contains(candidate) || now < cooldownUntil(player, candidate)) {
                continue;
            }
            // The automatic pick is saved as the new selection. Later casts therefore start from
            // it, not from the old choice.
            SELECTED.put(player.m_20148_(), candidate.id());
            // The switch notice appears only when the pick differs from an earlier selection.
            if (selected != null && selected != candidate) {
                player.m_5661_(Component.m_237110_("chat.telrora.ability.auto",
                        selected.display(), candidate.display()).m_130940_(ChatFormatting.DARK_GRAY), true);
            }
            return candidate;
        }
        return null;
    }

    private static void markCooldown(Player player, Ability ability, boolean empowered) {
        // Empowered casts halve the cooldown by integer division, with a floor of 1 tick: 40 gives
        // 20, 45 gives 22, and 1 gives max(1, 0) = 1.
        long cooldown = empowered ? Math.max(1, ability.cooldown() / 2) : ability.cooldown();
        // The ready time is stored as an absolute tick, so later reads compare it with the current
        // game time and nothing has to count down each tick.
        COOLDOWNS.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>())
                .put(ability.id(), player.m_9236_().m_46467_() + cooldown);
    }

    /**
     * 시너지 경로에서 특정 기술을 직접 발동 (쿨타임은 공유 적용).
     */
    public static boolean castAuto(Player player, Ability ability) {
        return castAuto(player, ability, false);
    }

    /**
     * free = 쿨다운 면제 + 쿨다운 안 남김.
     */
    public static boolean castAuto(Player player, Ability ability, boolean free) {
        if (ability == null) {
            return false;
        }
        // Acts only for server players. It checks the unlock (ShadowDomain's granted ability
        // counts), the option toggle and, unless free is set, the cooldown. Unlike castNow, it
        // always aims aimed abilities, and it runs melee abilities through Ability.cast with
        // charge 0.
        if (player instanceof ServerPlayer sp) {
            if (!unlocked(player).contains(ability)) {
                return false;
            }
            if (!TelroraOptions.ability(player, ability.id())) {
                return false;
            }
            if (!free && player.m_9236_().m_46467_() < cooldownUntil(player, ability)) {
                return false;
            }
            if (ability.aims()) {
                ShadowDomain.aimAt(sp); // 시스템 표적 우선
            }
            ability.cast(player);
            if (!free) {
                // Here empowerment is read after the cast, whereas castNow reads it before.
                markCooldown(player, ability, ShadowDomain.empowers(player));
            }
            return true;
        }
        return false;
    }

    /**
     * Read-only in name only: when the remembered id is missing or no longer usable, the first
     * usable ability is stored as the selection and returned.
     */
    public static Ability current(Player player) {
        List<Ability> list = usable(player);
        if (list.isEmpty()) {
            return null;
        }
        String selected = SELECTED.get(player.m_20148_());
        for (Ability ability : list) {
            if (ability.id().equals(selected)) {
                return ability;
            }
        }
        Ability fallback = list.get(0);
        SELECTED.put(player.m_20148_(), fallback.id());
        return fallback;
    }

    /**
     * Follows enum order. It ignores both ShadowDomain grants and option toggles, so
     * announceUnlocks only sees abilities that were truly learned.
     */
    public static List<Ability> learned(Player player) {
        List<Ability> out = new ArrayList<>();
        for (Ability ability : Ability.values()) {
            if (ability.unlocked(player)) {
                out.add(ability);
            }
        }
        return out;
    }

    /**
     * ShadowDomain이 임시로 부여한 기술 포함.
     */
    public static List<Ability> unlocked(Player player) {
        List<Ability> out = new ArrayList<>(learned(player));
        Ability granted = ShadowDomain.granted(player);
        // Skips adding the grant if it is already learned, which avoids a duplicate; otherwise the
        // grant goes at the end of the list.
        if (granted != null && !out.contains(granted)) {
            out.add(granted);
        }
        return out;
    }

    /**
     * 룰렛에 도는 리스트 = 습득한 기술 중 옵션에서 켠 것.
     */
    public static List<Ability> usable(Player player) {
        // The order of this list drives cycle steps, slot mapping, pickReady's rotation and the
        // fallback in current.
        List<Ability> out = new ArrayList<>();
        for (Ability ability : unlocked(player)) {
            if (TelroraOptions.ability(player, ability.id())) {
                out.add(ability);
            }
        }
        return out;
    }

    /**
     * A result of 0 means ready, since any game time is at least 0.
     */
    private static long cooldownUntil(Player player, Ability ability) {
        Map<String, Long> map = COOLDOWNS.get(player.m_20148_());
        if (map == null) {
            return 0L;
        }
        Long until = map.get(ability.id());
        return until == null ? 0L : until;
    }

    /**
     * 새로 습득한 기술을 채팅으로 알리고 업적을 준다.
     */
    public static void announceUnlocks(Player player) {
        Set<String> seen = ANNOUNCED.get(player.m_20148_());
        if (seen == null) {
            // 첫 관찰은 기준선 — 기존 학습분(재로그 포함)을 새 습득으로 오인하지 않는다
            seen = ConcurrentHashMap.newKeySet();
            for (Ability ability : learned(player)) {
                seen.add(ability.id());
            }
            ANNOUNCED.put(player.m_20148_(), seen);
            return;
        }
        // Set.add returns false for an id already seen, so each ability is announced only once per
        // baseline. clear removes the set, and the next call after it takes a fresh silent
        // baseline.
        for (Ability ability : learned(player)) {
            if (!seen.add(ability.id())) {
                continue;
            }
            player.m_5661_(
                    Component.m_237110_("chat.telrora.ability.learned", ability.display())
                            .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
            TelroraAdvancements.onAbilityLearned(player, ability.id());
        }
    }

    /**
     * Removes every per-player entry this class keeps, and MeleeCombo's state too.
     */
    public static void clear(Player player) {
        UUID id = player.m_20148_();
        SELECTED.remove(id);
        COOLDOWNS.remove(id);
        ANNOUNCED.remove(id);
        HOLD.remove(id);
        MeleeCombo.clear(player);
    }

    // 로그아웃 — 차지와 콤보 상태를 비운다.
    public static void onLogout(Player player) {
        // Unlike clear, it leaves the selection, the cooldowns and the announced set in place.
        HOLD.remove(player.m_20148_());
        MeleeCombo.clear(player);
    }

    /**
     * 시전자가 바라보는 방향으로 텔레포트 (16블록까지 막힘 판정하며 축소)
     */
    private static void teleport(Player player) {
        Level level = player.m_9236_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 origin = player.m_20182_();
        Vec3 target = null;
        // Tries 16, 12, 8 and then 4 blocks along the look vector, and keeps the farthest spot
        // where the player's box fits.
        for (double distance = TELEPORT_RANGE; distance >= 4.0; distance -= 4.0) {
            Vec3 end = eye.m_82549_(look.m_82490_(distance));
            BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            // On a block hit, the spot moves 1.5 blocks back from the hit point along the look
            // direction before it is tested.
            Vec3 spot = hit.m_6662_() == HitResult.Type.MISS
                    ? end
                    : hit.m_82450_().m_82546_(look.m_82490_(1.5));
            // The player's current box is shifted by spot minus the feet position, which places
            // the feet at spot. The spot is found from the eye ray but is then used as the feet
            // position.
            if (level.m_45756_(player, player.m_20191_().m_82383_(spot.m_82546_(origin)))) {
                target = spot;
                break;
            }
        }
        // If all four probes fail, the player only gets the blocked notice. No position change,
        // sound or particle happens.
        if (target == null) {
            message(player, Component.m_237115_("chat.telrora.ability.blocked")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        double fromX = player.m_20185_();
        double fromY = player.m_20186_();
        double fromZ = player.m_20189_();
        player.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
        player.m_183634_();
        level.m_6263_(null, fromX, fromY, fromZ, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.0F);
        if (level instanceof ServerLevel serverLevel) {
            // Particles appear one block above both the start and the arrival point, so they show
            // at body height.
            serverLevel.m_8767_(ParticleTypes.f_123760_, fromX, fromY + 1.0, fromZ, 32, 0.5, 0.5, 0.5, 0.5);
            serverLevel.m_8767_(ParticleTypes.f_123760_, target.f_82479_, target.f_82480_ + 1.0, target.f_82481_, 32, 0.5, 0.5, 0.5, 0.5);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            TelroraNetwork.sendWarpFx(serverPlayer, fromX, fromY, fromZ, target.f_82479_, target.f_82480_, target.f_82481_);
        }
    }

    private static final double WARP_REACH = 32.0;
    private static final double WARP_BEHIND = 1.6;

    /**
     * 시선의 대상 등 뒤로 순간이동 — 적응한 개체만 (도메인 강화 중엔 면제).
     */
    private static void warp(Player player) {
        LivingEntity target = aimedLiving(player);
        if (target == null) {
            message(player, Component.m_237115_("chat.telrora.warp.no_target")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        // 도메인 강화 중엔 면제, 평상시는 아는 개체(>=1회 학습)만
        if (!ShadowDomain.empowers(player)) {
            String key = AdaptationKeys.attackKey(target);
            // Outside empowerment, a warp needs an attack-track value of at least 1.0 for the
            // aimed entity's key.
            if (AdaptationManager.data(player).get(Track.ATTACK, key) < 1.0F) {
                message(player, Component.m_237110_("chat.telrora.warp.not_adapted", target.m_5446_())
                        .m_130940_(ChatFormatting.DARK_GRAY));
                return;
            }
        }
        // The target check comes first, so the blocked notice is shown only for a creature the
        // player may warp to.
        Vec3 dest = behindOf(player, target);
        if (dest == null) {
            message(player, Component.m_237115_("chat.telrora.ability.blocked")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        double fromX = player.m_20185_();
        double fromY = player.m_20186_();
        double fromZ = player.m_20189_();
        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        player.m_183634_();
        player.m_20256_(Vec3.f_82478_); // 가속분 리셋
        // The facing is set after the move, so the angles are measured from the new position.
        faceAt(player, target);
        Level level = player.m_9236_();
        level.m_6263_(null, fromX, fromY, fromZ, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.2F);
        level.m_6263_(null, dest.f_82479_, dest.f_82480_, dest.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.9F);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_, fromX, fromY + 1.0, fromZ, 32, 0.5, 0.5, 0.5, 0.5);
            serverLevel.m_8767_(ParticleTypes.f_123789_, dest.f_82479_, dest.f_82480_ + 1.0, dest.f_82481_, 32, 0.5, 0.5, 0.5, 0.5);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            TelroraNetwork.sendWarpFx(serverPlayer, fromX, fromY, fromZ, dest.f_82479_, dest.f_82480_, dest.f_82481_); // 시전 잔상
        }
    }

    private static LivingEntity aimedLiving(Player player) {
        // Casts a ray of WARP_REACH blocks from the eye. The search box is the player's box
        // stretched along the ray and grown by 1. The last argument is the squared reach, 32 * 32
        // = 1024. Only living entities other than the player can be hit.
        Vec3 from = player.m_20299_(1.0F);
        Vec3 to = from.m_82549_(player.m_20252_(1.0F).m_82490_(WARP_REACH));
        AABB area = player.m_20191_().m_82369_(to.m_82546_(from)).m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(player, from, to, area,
                e -> e instanceof LivingEntity living && living.m_6084_() && e != player, WARP_REACH * WARP_REACH);
        return hit != null && hit.m_82443_() instanceof LivingEntity living ? living : null;
    }

    /**
     * 대상 등 쪽 가장 가까운 안전 착지점 (막히면 더 뒤로 물림, 발밑이 비면 제외)
     */
    private static Vec3 behindOf(Player player, LivingEntity target) {
        // Uses the target's horizontal look direction. When the target looks straight up or down,
        // that vector is close to zero and +Z is used instead, so normalising it never divides by
        // nearly zero.
        Vec3 look = target.m_20252_(1.0F);
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (flat.m_82556_() < 1.0E-6) {
            flat = new Vec3(0.0, 0.0, 1.0);
        }
        flat = flat.m_82541_();
        Level level = player.m_9236_();
        Vec3 origin = player.m_20182_();
        // Steps back from 1.6 to 3.6 blocks in 0.5 steps, that is five spots. It returns the
        // nearest spot where the player's box fits and the block half a block below the feet is
        // not air.
        for (double back = WARP_BEHIND; back <= WARP_BEHIND + 2.0; back += 0.5) {
            Vec3 spot = target.m_20182_().m_82546_(flat.m_82490_(back));
            if (level.m_45756_(player, player.m_20191_().m_82383_(spot.m_82546_(origin)))
                    && !level.m_8055_(BlockPos.m_274561_(spot.f_82479_, spot.f_82480_ - 0.5, spot.f_82481_)).m_60795_()) {
                return spot;
            }
        }
        return null;
    }

    /**
     * Yaw is atan2(dz, dx) in degrees minus 90, and pitch is the negated atan2 of height over
     * horizontal distance, both measured eye to eye. A target straight along +Z gives atan2(1, 0)
     * = 90°, so yaw is 0.
     */
    private static void faceAt(Player player, LivingEntity target) {
        Vec3 diff = target.m_146892_().m_82546_(player.m_146892_());
        float yaw = (float) (Mth.m_14136_(diff.f_82481_, diff.f_82479_) * (180.0 / Math.PI)) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(diff.f_82480_, Math.sqrt(diff.f_82479_ * diff.f_82479_ + diff.f_82481_ * diff.f_82481_))
                * (180.0 / Math.PI));
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        // The head yaw is set too, so the head matches the new body facing.
        player.m_5616_(yaw);
    }

    /**
     * Length and speed passed unchanged to the WorldSlashProjectile constructor.
     */
    private static final int CUT_LENGTH = 24;
    private static final float CUT_SPEED = 2.0F;

    /**
     * 우주참격 — 세계 참격 투사체를 날린다. 가로/세로 선택.
     */
    private static void spaceCut(Player player) {
        Level level = player.m_9236_();
        // Spawns nothing when the level is client-side.
        if (level.f_46443_) {
            return;
        }
        // 시전 각도 — 기본은 가로베기, 웅크림 시 세로 90°, 각도는 ±30° 무작위.
        float roll = (player.m_6144_() ? 90.0F : 0.0F)
                + (player.m_217043_().m_188501_() - 0.5F) * 60.0F;
        level.m_7967_(new WorldSlashProjectile(player, roll, CUT_LENGTH, CUT_SPEED));
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11880_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void message(Player player, Component text) {
        // The flag true sends the text to the action bar. announceUnlocks instead passes false, so
        // its notice shows in chat.
        player.m_5661_(text, true);
    }
}
