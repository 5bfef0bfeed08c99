/*
 * Registers the /telrora command tree on the Forge game bus and implements each branch as a static
 * handler that reads the executing player from the source, calls into the adaptation, wheel,
 * blade, skill and option helpers, and answers with chat messages. Most handlers mix translation
 * keys with literal text and return 1 on success or 0 when they bail out early. The status branch
 * stops with 0 if the player has no wheel; otherwise it shows progress grouped per track, highest
 * percent first, and then a summary of analysed creatures. The set branch turns short key names
 * into namespaced keys through resolveKey before storing progress.
 */
package com.telrora.command;

import com.telrora.adapt.AdaptationData;
import com.telrora.adapt.AdaptationKeys;
import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;
import com.telrora.handler.BladeHandler;
import com.telrora.handler.WheelCeremony;
import com.telrora.handler.WheelHandler;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * {@code /telrora} 主指令。
 *
 * <ul>
 *   <li>{@code /telrora} / {@code /telrora status} — 查看自己的轮盘与适应进度；</li>
 *   <li>{@code /telrora reset} — 清除自己当前的适应进度；</li>
 *   <li>{@code /telrora ceremony} — 转动轮盘并重演降临仪式。</li>
 * </ul>
 *
 * <p>注册走游戏总线 {@link RegisterCommandsEvent}。
 */
@Mod.EventBusSubscriber(modid = "telrora", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TelroraCommand {

    /**
     * Only static members are used, so the class is never instantiated; the annotation on the
     * class subscribes the static handler below.
     */
    private TelroraCommand() {}

    /**
     * Runs each time the dispatcher fires RegisterCommandsEvent and rebuilds the whole tree, so
     * any new subcommand must be chained in here to be reachable.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // The bare root and the status child share one handler. Only set and domain unlock carry a
        // requires(...) check, so every other branch is open to any source. The bounds for domain
        // radius come from TelroraOptions when this runs, so the parser keeps the limits it had at
        // registration. The key argument uses StringArgumentType.string(), so a namespaced key
        // with colons must be quoted, which leads resolveKey to pass it through unchanged.
        event.getDispatcher().register(Commands.m_82127_("telrora")
                .executes(TelroraCommand::status)
                .then(Commands.m_82127_("status").executes(TelroraCommand::status))
                .then(Commands.m_82127_("reset").executes(TelroraCommand::reset))
                .then(Commands.m_82127_("ceremony").executes(TelroraCommand::ceremony))
                .then(Commands.m_82127_("blade").executes(TelroraCommand::blade))
                .then(Commands.m_82127_("symbiosis").executes(TelroraCommand::symbiosis))
                .then(Commands.m_82127_("wheel")
                        .then(Commands.m_82127_("reset").executes(TelroraCommand::wheelReset)))
                .then(Commands.m_82127_("domain")
                        .executes(TelroraCommand::domain)
                        .then(Commands.m_82127_("unlock").requires(source -> source.m_6761_(2))
                                .executes(TelroraCommand::domainUnlock))
                        .then(Commands.m_82127_("radius")
                                .then(Commands.m_82129_("radius",
                                                com.mojang.brigadier.arguments.IntegerArgumentType.integer(
                                                        com.telrora.adapt.TelroraOptions.domainRadiusMin(),
                                                        com.telrora.adapt.TelroraOptions.domainRadiusMax()))
                                        .executes(TelroraCommand::domainRadius)))
                        .then(Commands.m_82127_("info").executes(TelroraCommand::domainInfo)))
                .then(Commands.m_82127_("cleave").executes(TelroraCommand::cleave))
                .then(Commands.m_82127_("water").executes(TelroraCommand::water))
                .then(Commands.m_82127_("ink").executes(TelroraCommand::ink))
                .then(Commands.m_82127_("fuga").executes(TelroraCommand::fuga))
                .then(Commands.m_82127_("shrine").executes(TelroraCommand::shrine))
                .then(Commands.m_82127_("set").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("track", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(
                                        new String[]{"defense", "attack", "daily"}, b))
                                .then(Commands.m_82129_("key", StringArgumentType.string())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(KEY_SUGGESTIONS, b))
                                        .then(Commands.m_82129_("percent",
                                                        com.mojang.brigadier.arguments.IntegerArgumentType.integer(0, 1000))
                                        .executes(TelroraCommand::set))))));
    }

    /** {@code /telrora set} 的 key 补全建议（简写，由 {@link #resolveKey} 补全为完整 key）。 */
    private static final String[] KEY_SUGGESTIONS = {
            // ── 防御轨 ──
            "mob_attack", "arrow", "trident", "thrown",
            "fireball", "dragon_breath", "sonic_boom", "explosion",
            "fire", "in_fire", "lava", "freeze", "suffocation", "in_wall", "lightning",
            // ── 日常轨 ──
            "mining", "sprint", "jump", "water", "dark", "cave",
            "throw", "eat", "enchant", "fishing",
            // ── 实体 ──
            "zombie", "skeleton", "phantom", "enderman", "husk", "blaze",
            "warden", "wither"
    };

    /** 把玩家给的简写（如 fire）解析为带命名空间的 key（如 damage:minecraft:on_fire）。 */
    private static String resolveKey(Track track, String raw) {
        // Any colon means the caller already wrote a full key; it is returned without lowercasing
        // or alias mapping.
        if (raw.indexOf(':') >= 0) return raw;                  // 已带命名空间，按原样用
        String k = raw.toLowerCase(java.util.Locale.ROOT);
        // The daily track always ends here and never falls through to entity keys: "dig" becomes
        // "daily:mining", while "Cave" becomes "daily:cave".
        if (track == Track.DAILY) {
            return switch (k) {
                case "mine", "dig"          -> "daily:mining";
                case "run"                  -> "daily:sprint";
                default                     -> "daily:" + k;
            };
        }
        // Damage aliases map to fixed damage-type keys; for example "snow", "powder_snow" and
        // "freeze" all yield "damage:minecraft:freeze".
        if (track == Track.DEFENSE) {
            String dtype = switch (k) {
                case "fire", "on_fire"        -> "damage:minecraft:on_fire";
                case "in_fire"                -> "damage:minecraft:in_fire";
                case "lava"                   -> "damage:minecraft:lava";
                case "freeze", "snow", "powder_snow" -> "damage:minecraft:freeze";
                case "lightning", "thunder", "bolt" -> "damage:minecraft:lightning_bolt";
                case "suffocate", "suffocation"   -> "damage:minecraft:suffocation";
                case "wall", "in_wall"        -> "damage:minecraft:in_wall";
                case "melee", "mob_attack"   -> "damage:minecraft:mob_attack";
                case "arrow", "bow"          -> "damage:minecraft:arrow";
                case "trident"               -> "damage:minecraft:trident";
                case "thrown", "snowball"     -> "damage:minecraft:thrown";
                case "fireball"              -> "damage:minecraft:fireball";
                case "breath", "dragon_breath"-> "damage:minecraft:dragon_breath";
                case "sonic", "sonic_boom"    -> "damage:minecraft:sonic_boom";
                case "explode", "explosion"  -> "damage:minecraft:explosion";
                case "drown", "drowning"      -> "damage:minecraft:drown";
                case "fall", "falling"        -> "damage:minecraft:fall";
                default                      -> null;
            };
            // A null dtype means the word is not a known damage alias, so a defense-track word
            // like "zombie" drops through and is stored as the entity key
            // "entity:minecraft:zombie", as every attack-track word is.
            if (dtype != null) return dtype;
        }
        // 其余一律当作实体 key，缺命名空间时补 minecraft:。
        return k.startsWith("minecraft:") ? "entity:" + k : "entity:minecraft:" + k;
    }

    /**
     * 直接设置一条适应进度（以百分比给出，0–1000，存为 percent / 100）。
     * 仅供测试 / 调试。
     */
    private static int set(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Progress is written to the player running the command; there is no target-player
        // argument.
        ServerPlayer player = ctx.getSource().m_81375_();
        // Matching is done on the lowercased word, so "DEF" and "def" both select defense; the
        // Chinese aliases are accepted even though suggestions list only the three English names.
        String name = StringArgumentType.getString(ctx, "track").toLowerCase(java.util.Locale.ROOT);
        Track track = switch (name) {
            case "defense", "def", "防御" -> Track.DEFENSE;
            case "attack", "atk", "攻击" -> Track.ATTACK;
            case "daily", "日常" -> Track.DAILY;
            default -> null;
        };
        // Reaching this branch means the word matched no alias; the error goes to the source and
        // the command reports 0 without touching progress.
        if (track == null) {
            ctx.getSource().m_81352_(Component.m_237115_("command.telrora.set.badTrack"));
            return 0;
        }
        String key = resolveKey(track, StringArgumentType.getString(ctx, "key"));
        // The parser already limits this to 0–1000, so the stored fraction spans 0 to 10.
        int percent = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "percent");
        // Dividing by 100f gives the stored float, e.g. 250 becomes 2.5f and 100 becomes exactly
        // 1.0f, which status then flags as full.
        AdaptationManager.setProgress(player, track, key, percent / 100f);
        // The confirmation echoes the resolved key, not the raw input, so the maintainer can see
        // which alias mapping was applied.
        ctx.getSource().m_288197_(() -> Component.m_237110_("command.telrora.set.done",
                Component.m_237115_(AdaptationKeys.trackNameKey(track)),
                AdaptationKeys.display(key), percent + "%").m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * 诊断刃的染皮状态：当前 skinMode、火焰与冰冻相关的防御进度，
     * 以及主手所持刃的 skin tag。
     */
    private static int blade(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Read-only diagnostic: nothing here changes blade or progress state.
        var src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        var data = AdaptationManager.data(player);

        // Any mode other than the two named constants, including unknown values, is reported as no
        // skin.
        int mode = BladeHandler.skinMode(player);
        String skinKey = switch (mode) {
            case BladeHandler.SKIN_FIRE -> "command.telrora.blade.skin.fire";
            case BladeHandler.SKIN_FROST -> "command.telrora.blade.skin.frost";
            default -> "command.telrora.blade.skin.none";
        };
        src.m_288197_(() -> Component.m_237115_("command.telrora.blade.header").m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        src.m_288197_(() -> Component.m_237110_("command.telrora.blade.current",
                Component.m_237115_(skinKey)).m_130940_(ChatFormatting.GOLD), false);
        // These four defense keys are the same literals resolveKey produces for the fire, in_fire,
        // lava and freeze aliases, so set can be used to drive this readout.
        src.m_288197_(() -> Component.m_237110_("command.telrora.blade.fire",
                pctText(data.get(Track.DEFENSE, "damage:minecraft:on_fire")),
                pctText(data.get(Track.DEFENSE, "damage:minecraft:in_fire")),
                pctText(data.get(Track.DEFENSE, "damage:minecraft:lava"))).m_130940_(ChatFormatting.RED), false);
        src.m_288197_(() -> Component.m_237110_("command.telrora.blade.frost",
                pctText(data.get(Track.DEFENSE, "damage:minecraft:freeze"))).m_130940_(ChatFormatting.AQUA), false);

        // 主手拿着这把刃时，把它的 skin tag 打出来。
        ItemStack held = player.m_21205_();
        // The tag line is printed only when the main-hand stack is the registered blade item;
        // anything else, including an empty hand, gets the no-blade line.
        if (held.m_150930_(com.telrora.registry.ModItems.TELRORA_BLADE.get())) {
            src.m_288197_(() -> Component.m_237110_("command.telrora.blade.tag",
                    String.valueOf(BladeHandler.skinTag(held))).m_130940_(ChatFormatting.GRAY), false);
        } else {
            src.m_288197_(() -> Component.m_237115_("command.telrora.blade.noBlade").m_130940_(ChatFormatting.DARK_GRAY), false);
        }
        return 1;
    }

    /**
     * Floors rather than rounds, so 0.857f shows as "85%" and values above 1 pass through, e.g.
     * 2.5f shows "250%".
     */
    private static String pctText(float f) {
        return ((int) Math.floor(f * 100) + "%");
    }

    /** 逐行输出轮盘共生状态的说明。 */
    private static int symbiosis(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Output is streamed: describe calls the consumer once per line and each line becomes its
        // own chat message.
        var src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        com.telrora.skill.WheelSymbiosis.describe(player,
                line -> src.m_288197_(() -> line, false));
        return 1;
    }

    /** {@code /telrora}：自己的轮盘状态与各轨适应进度。 */
    private static int status(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var src = ctx.getSource();
        ServerPlayer player = src.m_81375_();
        src.m_288197_(() -> Component.m_237115_("command.telrora.header").m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        // Progress is only meaningful with a wheel, so without one the command stops after the
        // status line and returns 0, skipping both the track listing and the analysis summary.
        boolean hasWheel = WheelHandler.hasWheel(player);
        src.m_288197_(() -> Component.m_237110_("command.telrora.status",
                Component.m_237115_(hasWheel ? "command.telrora.status.yes" : "command.telrora.status.no"))
                .m_130940_(ChatFormatting.GRAY), false);
        if (!hasWheel) {
            src.m_288197_(() -> Component.m_237115_("command.telrora.noWheel").m_130940_(ChatFormatting.RED), false);
            return 0;
        }

        var data = AdaptationManager.data(player);
        boolean any = false;
        // One chat message is built per track that has at least one key; tracks with no keys are
        // skipped silently.
        for (Track t : Track.values()) {
            // 按百分比分组，从高到低排列。
            TreeMap<Integer, List<String>> groups = new TreeMap<>(Comparator.reverseOrder());
            for (String key : data.keys(t)) {
                float v = data.get(t, key);
                // The bucket uses the floored percent, so 0.999f and 0.991f both land under 99
                // even though neither counts as full below.
                int pct = (int) Math.floor(v * 100);
                // 防御轨里以 entity: 开头的 key 打 ◆ 标记，满进度时显示 signature 而非 immune。
                boolean fingerprint = t == Track.DEFENSE && key.startsWith("entity:");
                String display = AdaptationKeys.display(key).getString();
                String body = fingerprint ? "\u25C6 " + display : display;
                String line = body + " " + pct + "%" + stateMark(t, data.mode(t, key));
                // The full-progress suffix uses the raw float, not the floored percent, so only
                // values of at least 1.0f get it, and entity keys on the defense track get the
                // signature text instead of immune.
                if (v >= 1f) line += Component
                        .m_237115_(fingerprint ? "command.telrora.signature" : "command.telrora.immune")
                        .getString();
                groups.computeIfAbsent(pct, k -> new ArrayList<>()).add(line);
            }
            if (groups.isEmpty()) continue;

            any = true;
            List<String> lines = new ArrayList<>();
            // Flattening the buckets in map order yields lines sorted high to low; e.g. keys at
            // 120%, 85% and 85% print the 120% line first.
            groups.values().forEach(lines::addAll);
            String body = String.join(" · ", lines);
            Component head = Component.m_237115_(AdaptationKeys.trackNameKey(t));
            src.m_288197_(() -> Component.m_237110_("command.telrora.line", head, body)
                    .m_130940_(ChatFormatting.AQUA), false);
        }
        // The empty notice appears only when every track had no keys; the analysis summary below
        // is sent either way.
        if (!any) src.m_288197_(() -> Component.m_237115_("command.telrora.empty").m_130940_(ChatFormatting.DARK_GRAY), false);

        // 附上已分析生物的标签与破绽。
        sendAnalyze(src, player);
        return 1;
    }

    /** 把已分析的生物（名称、标签、破绽）汇总成一行。 */
    private static void sendAnalyze(CommandSourceStack src, ServerPlayer player) {
        // All analysed creatures are packed into one chat message, entries separated by "  |  ".
        var analysis = com.telrora.adapt.AnalyzeData.of(player);
        List<String> lines = new ArrayList<>();
        for (String id : analysis.ids()) {
            List<String> tags = com.telrora.skill.CrackPool.tagsOf(analysis, id).stream()
                    .map(tag -> tag.display().getString()).toList();
            List<String> cracks = analysis.cracks(id).stream()
                    .map(com.telrora.skill.CrackPool::nameOfKind).toList();
            // An entry with no tags shows "?" and one with no weak points shows "—", so every
            // entry keeps three fields.
            lines.add(Component.m_237110_("command.telrora.analyze.entry",
                    com.telrora.skill.CrackPool.nameOf(id),
                    tags.isEmpty() ? "?" : String.join("·", tags),
                    cracks.isEmpty() ? "—" : String.join("·", cracks)).getString());
        }
        // With no analysed ids a grey notice replaces the summary line.
        if (lines.isEmpty()) {
            src.m_288197_(() -> Component.m_237115_("command.telrora.analyze.none").m_130940_(ChatFormatting.DARK_GRAY), false);
            return;
        }
        src.m_288197_(() -> Component.m_237110_("command.telrora.analyze.line",
                String.join("  |  ", lines)).m_130940_(ChatFormatting.YELLOW), false);
    }

    /** 进度状态的后缀标记：1 增长 / 进行中，2 保持，3 衰减 / 停下。 */
    private static String stateMark(Track track, int mode) {
        // Daily tracks have no hold state, so a hold mode there, like any unmatched mode, gives an
        // empty suffix.
        if (track.isDaily()) {
            return switch (mode) {
                case AdaptationData.GROW -> " \u2191\u8fdb\u884c\u4e2d";
                case AdaptationData.DECAY -> " \u2193\u5df2\u505c\u4e0b";
                default -> "";
            };
        }
        return switch (mode) {
            case AdaptationData.GROW -> " \u2191\u589e\u957f\u4e2d";
            case AdaptationData.HOLD -> " =\u4fdd\u6301\u671f";
            case AdaptationData.DECAY -> " \u2193\u8870\u51cf\u4e2d";
            default -> "";
        };
    }

    /** {@code /telrora reset}：清空自己的适应进度。 */
    private static int reset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // Returns whether anything was cleared; the command result mirrors it, so clearing an
        // already empty record reports 0 with the resetNothing message.
        boolean had = AdaptationManager.resetAll(player);
        ctx.getSource().m_288197_(() -> Component.m_237115_(
                had ? "command.telrora.reset" : "command.telrora.resetNothing").m_130940_(ChatFormatting.GRAY), false);
        return had ? 1 : 0;
    }

    /** {@code /telrora wheel reset}：摘除退魔法轮。 */
    private static int wheelReset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // Unlike reset, this always reports 1; the message is literal text rather than a
        // translation key.
        WheelHandler.reset(player);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "已摘除退魔法轮 —— 轮子、属性加成、退魔之剑全部收走了，现在是普通玩家。再拿一次「退魔法轮」即可重演召唤。"), false);
        return 1;
    }

    /** {@code /telrora ink}：在服务端铺墨，并汇报铺设结果。 */
    private static int ink(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // The ink logic needs a server level; for any other level type the command sends an error
        // and returns 0.
        if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
            var report = com.telrora.skill.InkBurst.burst(level, player);
            ctx.getSource().m_288197_(() -> com.telrora.skill.InkBurst.describe(report), false);
            // The hint shown depends on report.ok(), and the command result follows the same flag.
            ctx.getSource().m_288197_(() -> Component.m_237113_(report.ok()
                    ? "→ 服务端确实铺上了。如果画面上看不到，问题在客户端渲染（模型 json / 贴图 / render_type），不在铺墨逻辑。"
                    : "→ 服务端**一格都没铺成**。看上面的原因计数：「下面站不住」大 = 你站的这层地板不算地面；「那格已被占」大 = 脚下那格不是空的、也不是可替换的。"), false);
            return report.ok() ? 1 : 0;
        }
        ctx.getSource().m_81352_(Component.m_237113_("只在服务端世界里能用。"));
        return 0;
    }

    /** {@code /telrora water}：朝准星喷出水柱。 */
    private static int water(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // The message is sent unconditionally after the cast, whatever the cast did.
        com.telrora.skill.WaterJet.cast(player);
        ctx.getSource().m_288197_(() -> Component.m_237113_("满象 —— 朝准星喷出一道水柱（26 格）。"), false);
        return 1;
    }

    /** {@code /telrora fuga}：施放火箭矢。 */
    private static int fuga(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // The handler returns 1 as soon as cast returns; the message text describes the shot as
        // happening later.
        com.telrora.skill.FireArrow.cast(player);
        ctx.getSource().m_288197_(() -> Component.m_237113_("「开」—— 蓄力中，半秒后射出去（爆炸半径 4 格）。"), false);
        return 1;
    }

    /** {@code /telrora shrine}：伏魔御厨子 */
    private static int shrine(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // Fixed confirmation text follows the cast regardless of how many creatures were affected.
        com.telrora.skill.MalevolentShrine.cast(player);
        ctx.getSource().m_288197_(() -> Component.m_237113_("「斩击领域」—— 半径 15 格内的所有生物，各吃一套连斩。"), false);
        return 1;
    }

    /** {@code /telrora cleave}：对 12 格内找到的第一个存活生物施放连斩。 */
    private static int cleave(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // Candidates are living entities other than the caster; findFirst takes whichever comes
        // first in the query result, which this code does not sort by distance.
        var target = player.m_9236_().m_6443_(net.minecraft.world.entity.LivingEntity.class,
                player.m_20191_().m_82400_(12),
                e -> e != player && e.m_6084_()).stream().findFirst().orElse(null);
        // No candidate means an error message and result 0 with no skill call.
        if (target == null) {
            ctx.getSource().m_81352_(Component.m_237113_("附近 12 格内没有可以下刀的目标。"));
            return 0;
        }
        com.telrora.skill.SukunaCleave.perform(player, target);
        ctx.getSource().m_288197_(() -> Component.m_237113_("「连斩」—— 对着「"
                + target.m_5446_().getString() + "」甩出了一套。"), false);
        return 1;
    }

    /** {@code /telrora domain}：展开停滞领域。 */
    private static int domain(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        com.telrora.skill.VoidDomain.open(player);
        ctx.getSource().m_288197_(() -> Component.m_237113_("领域展开 —— 停滞领域（半径 10 格 · 持续 8 秒）。"), false);
        return 1;
    }

    /** {@code /telrora domain unlock}：把领域展开次数直接设为解锁阈值。 */
    private static int domainUnlock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Sets the cast count straight to the unlock threshold rather than adding to it.
        ServerPlayer player = ctx.getSource().m_81375_();
        int need = com.telrora.adapt.TelroraOptions.domainUnlockAt(player);
        com.telrora.adapt.TelroraOptions.setDomainCasts(player, need);
        // The reported count is read back after the write, so it shows what was actually stored.
        ctx.getSource().m_288197_(() -> Component.m_237113_("封闭领域已解锁（阈值 "
                + need + " 次 · 当前 " + com.telrora.adapt.TelroraOptions.domainCasts(player)
                + " 次）。再按一次 U 展开就是封闭领域。"), false);
        return 1;
    }

    /**
     * {@code /telrora domain radius <n>}：设置个人的封闭领域半径，
     * 范围由 {@code TelroraOptions.domainRadiusMin/Max} 限定。
     */
    private static int domainRadius(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The argument parser already clamped input to the registered min and max, so
        // setDomainRadius only sees values inside those bounds.
        ServerPlayer player = ctx.getSource().m_81375_();
        int r = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "radius");
        com.telrora.adapt.TelroraOptions.setDomainRadius(player, r);
        // Echoes the stored radius read back after the write, not the argument, so the message
        // reflects what the next expansion will use.
        ctx.getSource().m_288197_(() -> Component.m_237113_("封闭领域半径 = "
                + com.telrora.adapt.TelroraOptions.domainRadius(player)
                + " 格（下一次展开生效）。"), false);
        return 1;
    }

    /** {@code /telrora domain info}：领域解锁进度一行看清。 */
    private static int domainInfo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // Casts, threshold and the unlocked flag are read separately and merged into one literal
        // line, along with the radius.
        int casts = com.telrora.adapt.TelroraOptions.domainCasts(player);
        int need = com.telrora.adapt.TelroraOptions.domainUnlockAt(player);
        boolean open = com.telrora.adapt.TelroraOptions.domainUnlocked(player);
        ctx.getSource().m_288197_(() -> Component.m_237113_("领域展开："
                + casts + " / " + need + " 次 · "
                + (open ? "已解锁封闭领域" : "还是不成熟领域")
                + " · 封闭半径 " + com.telrora.adapt.TelroraOptions.domainRadius(player) + " 格"), false);
        return 1;
    }

    /** {@code /telrora ceremony}：转动轮盘并重演降临仪式。 */
    private static int ceremony(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // The wheel is spun first and the ceremony played second; the gold confirmation is sent
        // only after both calls return.
        WheelHandler.spin(player);
        WheelCeremony.play(player);
        ctx.getSource().m_288197_(() -> Component.m_237115_("command.telrora.ceremony")
                .m_130940_(ChatFormatting.GOLD), false);
        return 1;
    }
}
