// Stand-in of Minecraft 1.20.1 (not the game): a dimension: block states in a map (air where nothing was set), entities,
// time, weather as plain fields, light, sky, ray casts and entity queries by box. A client view shares its source's world.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor {
    /** OVERWORLD, NETHER, END */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    // Driver-settable world facts (a client view reads its source's).
    public long gameTime;
    public long dayTime;
    public boolean raining;
    public boolean thundering;

    private final ResourceKey<Level> dimension;
    @Nullable private final Level source;
    private final World world;
    private DamageSources damageSources;

    // the world data a client view shares with its source
    private static final class World {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, Integer> emitters = new HashMap<>();
        final Map<Long, Integer> columnTop = new HashMap<>();
        final Map<Integer, Entity> entities = Collections.synchronizedMap(new LinkedHashMap<>());
    }

    /** A world of its own for this dimension. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.f_46443_ = isClientSide;
        this.dimension = dimension;
        this.source = null;
        this.world = new World();
    }

    /** A client-side view of {@code source}: same blocks, entities, time and weather. */
    protected Level(Level source) {
        this.f_46443_ = true;
        this.dimension = source.dimension;
        this.source = source;
        this.world = source.world;
    }

    // ---- identity, services ----
    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public boolean m_5776_() { return f_46443_; }
    /** getRandom */
    public RandomSource m_213780_() { return f_46441_; }
    /** getServer (none on the client) */
    @Nullable public MinecraftServer m_7654_() { return null; }
    /** registryAccess */
    public RegistryAccess m_9598_() { return RegistryAccess.standInInstance(); }
    /** damageSources */
    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    // ---- time, weather, heights ----
    /** getGameTime, getDayTime */
    public long m_46467_() { return source != null ? source.m_46467_() : gameTime; }
    public long m_46468_() { return source != null ? source.m_46468_() : dayTime; }
    /** isRaining, isThundering */
    public boolean m_46471_() { return source != null ? source.m_46471_() : raining; }
    public boolean m_46470_() { return source != null ? source.m_46470_() : thundering && m_46471_(); }
    /** getSeaLevel */
    public int m_5736_() { return dimension == f_46429_ ? 32 : dimension == f_46430_ ? 0 : 63; }
    /** getMinBuildHeight, getMaxBuildHeight */
    public int m_141937_() { return dimension == f_46428_ ? -64 : 0; }
    public int m_151558_() { return dimension == f_46428_ ? 320 : 256; }
    /** isOutsideBuildHeight */
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }

    // ---- blocks ----
    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState s = world.blocks.get(pos);
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    // sets the state; the new state's onPlace (server side); then, unless flag 16, neighbours' updateShape
    private boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) world.blocks.remove(pos); else world.blocks.put(pos, state);
        int light = state.m_60791_();
        if (light > 0) world.emitters.put(pos, light); else world.emitters.remove(pos);
        if (!state.m_60795_()) world.columnTop.merge(column(pos), pos.m_123342_(), Math::max);
        if (!f_46443_) state.m_60734_().m_6807_(state, this, pos, old, false);
        if ((flags & 16) == 0 && depth > 0) {
            for (Direction d : Direction.values()) {
                BlockPos npos = pos.m_121945_(d);
                BlockState ns = m_8055_(npos);
                if (ns.m_60795_()) continue;
                BlockState updated = ns.m_60734_().m_7417_(ns, d.m_122424_(), m_8055_(pos), this, npos, pos);
                if (updated != ns) setBlock(npos, updated, flags & ~32 & ~1, depth - 1);
            }
        }
        return true;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    @Override public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0)); }
    /** destroyBlock (drops nothing here) */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        if (m_8055_(pos).m_60795_()) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Stand-in: every position holding a non-air state. */
    public Map<BlockPos, BlockState> standInBlocks() { return Collections.unmodifiableMap(world.blocks); }

    private static long column(BlockPos p) { return ((long) p.m_123341_() << 32) ^ (p.m_123343_() & 0xffffffffL); }

    // ---- sky and light ----
    /** canSeeSky: a dimension with sky light and nothing solid or liquid above */
    public boolean m_45527_(BlockPos pos) {
        if (dimension != f_46428_) return false;
        Integer top = world.columnTop.get(column(pos));
        if (top == null) return true;
        for (int y = pos.m_123342_() + 1; y <= top; y++) {
            BlockPos p = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            BlockState s = m_8055_(p);
            if (!s.m_60812_(this, p).m_83281_() || s.m_60734_() instanceof LiquidBlock) return false;
        }
        return true;
    }

    /** getBrightness(layer, pos): sky light 15 under open sky (0 elsewhere), block light from emitters */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? (m_45527_(pos) ? 15 : 0) : blockLight(pos);
    }

    /** getMaxLocalRawBrightness: max(sky light - sky darkening by time and weather, block light) */
    public int m_46803_(BlockPos pos) {
        int sky = m_45527_(pos) ? 15 - skyDarken() : 0;
        return Math.max(sky, blockLight(pos));
    }

    // light from emitting blocks, falling off by one per block of distance (no walls here)
    private int blockLight(BlockPos pos) {
        int best = 0;
        for (Map.Entry<BlockPos, Integer> e : world.emitters.entrySet()) {
            BlockPos p = e.getKey();
            int d = Math.abs(p.m_123341_() - pos.m_123341_()) + Math.abs(p.m_123342_() - pos.m_123342_()) + Math.abs(p.m_123343_() - pos.m_123343_());
            best = Math.max(best, e.getValue() - d);
        }
        return best;
    }

    private int skyDarken() {
        double t = (m_46468_() % 24000L) / 24000.0 - 0.25;
        t -= Math.floor(t);
        double angle = (t * 2.0 + (0.5 - Math.cos(t * Math.PI) / 2.0)) / 3.0;
        double day = Math.max(0, Math.min(1, 0.5 + 2.0 * Math.cos(angle * Math.PI * 2)));
        double rain = m_46471_() ? 1 - 5.0 / 16 : 1, thunder = m_46470_() ? 1 - 5.0 / 16 : 1;
        return (int) ((1.0 - day * rain * thunder) * 11.0);
    }

    // ---- collisions ----
    /** noCollision(entity, box): no block collision cube intersects the box */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        long cells = (long) (Math.floor(box.f_82291_) - Math.floor(box.f_82288_) + 1) * (long) (Math.floor(box.f_82292_) - Math.floor(box.f_82289_) + 1)
                * (long) (Math.floor(box.f_82293_) - Math.floor(box.f_82290_) + 1);
        if (cells > world.blocks.size()) {
            for (BlockPos p : new ArrayList<>(world.blocks.keySet())) if (blocks(p, box)) return false;
            return true;
        }
        for (int x = (int) Math.floor(box.f_82288_); x <= (int) Math.floor(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y <= (int) Math.floor(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z <= (int) Math.floor(box.f_82293_); z++)
                    if (blocks(new BlockPos(x, y, z), box)) return false;
        return true;
    }

    private boolean blocks(BlockPos p, AABB box) {
        return !m_8055_(p).m_60812_(this, p).m_83281_() && new AABB(p).m_82381_(box);
    }

    // ---- entities ----
    /** Stand-in: the entities of this level that are not removed, in the order they were added. */
    public List<Entity> standInEntities() {
        List<Entity> out = new ArrayList<>();
        synchronized (world.entities) {
            for (Entity e : world.entities.values()) if (!e.m_213877_()) out.add(e);
        }
        return out;
    }

    /** addFreshEntity: posts EntityJoinLevelEvent; a cancelled event keeps it out */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        world.entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Stand-in: takes an entity out of this level now (posts EntityLeaveLevelEvent). */
    public void standInRemoveEntity(Entity entity) {
        if (world.entities.remove(entity.m_19879_(), entity)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** Stand-in: drops removed entities (posting EntityLeaveLevelEvent for each). */
    public void standInSweepRemoved() {
        List<Entity> gone = new ArrayList<>();
        synchronized (world.entities) {
            for (Entity e : world.entities.values()) if (e.m_213877_()) gone.add(e);
        }
        for (Entity e : gone) standInRemoveEntity(e);
    }

    /** getEntity(id) */
    @Nullable public Entity m_6815_(int id) {
        Entity e = world.entities.get(id);
        if (e == null || e.m_213877_()) return null;
        if (source == null) return e;
        for (Entity v : standInEntities()) if (v.m_19879_() == id) return v; // a view may show another object
        return null;
    }

    /** getEntities(): the entity lookup */
    public LevelEntityGetter<Entity> m_142646_() {
        return new LevelEntityGetter<>() {
            public Entity m_142694_(UUID uuid) {
                for (Entity e : standInEntities()) if (e.m_20148_().equals(uuid)) return e;
                return null;
            }
            public Iterable<Entity> m_142273_() { return standInEntities(); }
        };
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : standInEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    /** getEntities(except, box, predicate) */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : standInEntities()) if (e != except && e.m_20191_().m_82381_(box) && predicate.test(e)) out.add(e);
        return out;
    }

    /** getEntitiesOfClass(class, box, predicate) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : standInEntities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && predicate.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /** getEntitiesOfClass(class, box): the living ones */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, Entity::m_6084_); }

    /** getNearestPlayer(x, y, z, distance, creativeExcluded): distance < 0 means any; spectators never */
    @Nullable public Player m_45924_(double x, double y, double z, double distance, boolean creativeExcluded) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (p.m_5833_() || (creativeExcluded && p.m_7500_())) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }

    /** getNearestEntity(class, conditions, source, x, y, z, box) */
    @Nullable public <T extends LivingEntity> T m_45963_(Class<? extends T> type, TargetingConditions conditions, @Nullable LivingEntity from,
                                                       double x, double y, double z, AABB box) {
        T best = null;
        double bestD = Double.MAX_VALUE;
        for (T e : m_6443_(type, box, e -> true)) {
            if (!conditions.m_26885_(from, e)) continue;
            double d = e.m_20275_(x, y, z);
            if (d < bestD) { best = e; bestD = d; }
        }
        return best;
    }

    // ---- sounds, particles, explosions: accepted, nothing is shown or played ----
    /** playSound(player, pos, ...) */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /** playSound(player, x, y, z, ...) */
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /** playLocalSound */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delay) {}
    /** addParticle */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    /** explode (no damage, no block breaking here) */
    public void m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {}

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, BLOW }

}
