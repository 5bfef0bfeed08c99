/*
 * Client screen that shows a server-sent snapshot of progress entries and setting toggles. The
 * snapshot lives in static fields: `accept` replaces it wholesale when a data packet arrives, and
 * `requestOpen` clears its lists before asking for a refresh, so the snapshot outlives any single
 * screen instance, while only the page index belongs to an instance. Rendering and click handling
 * each recompute the same layout from the screen size and the shared Y offsets. On small screens
 * they scale the panel down and map the mouse back into unscaled panel coordinates. Clicks never
 * edit the snapshot locally; they send request packets and wait for the server to send a new
 * snapshot.
 */
package com.telrora.client;

import com.telrora.adapt.TelroraOptions;
import com.telrora.network.TelroraNetwork;
import com.telrora.network.PanelDataPacket;
import com.telrora.network.PanelRequestPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * 面板 GUI(P) —— 暗色 CRT 衬底 + 橙色发光:
 * 进度条 / 技能开关 / 故障特效档位 / 洞穴两态。
 * 各开关以网络包发给服务端, 由服务端回传快照。
 */
public class TelroraPanel extends Screen {

    /**
     * Fixed panel size in unscaled GUI units. `fitScale` shrinks the panel when the screen is
     * smaller than this plus a 10-unit margin on each side.
     */
    private static final int W = 440;
    private static final int H = 388;
    /**
     * Rows per list page; the page count and row count in `m_88315_` are both derived from it.
     */
    private static final int PER_PAGE = 8;

    private static final int BORDER = 0xFFFF8200;
    private static final int TITLE = 0xFFFFB454;
    private static final int TEXT = 0xFFD9D3C7;
    private static final int TEXT_HI = 0xFFFFE6C4;
    private static final int DIM = 0xFF6E6659;
    private static final int DIM_HI = 0xFF9C9080;
    private static final int OK = 0xFF63D06A;
    private static final int BAD = 0xFFFF4436;
    private static final int ORANGE_MID = 0xFFFF9A2E;
    private static final int HEAD_BG = 0x30FF8200;
    /**
     * Black at 35% alpha, used behind the locked no-decay button.
     */
    private static final int LOCKED_BG = HackerTheme.alpha(0xFF000000, 0.35f);

    // 洞穴按钮行 (相对 top)
    private static final int Y_CAVE = 24;
    // 技能网格: 3 列, 行距 18
    private static final int Y_ABILITY_LABEL = 48;
    /**
     * These offsets are relative to the panel top and are read by both drawing and hit testing, so
     * changing one moves both. The grid step of 18 and the button sizes, however, are repeated as
     * literals in both methods.
     */
    private static final int Y_ABILITY_GRID = 66;
    private static final int Y_FX = 126;
    private static final int Y_CHEAT = 148;
    private static final int Y_LAND = 170;
    private static final int Y_GROW = 192;
    private static final int Y_BANISH = 214;
    private static final int Y_LIST = 238;

    /**
     * Shared snapshot state, written only by `accept` and `requestOpen`.
     */
    private static List<PanelDataPacket.Entry> entries = new ArrayList<>();
    /**
     * 0 shows as off and any other value shows as destroy. A click sends `(caveMode + 1) % 2`, so
     * 0 becomes 1, while both 1 and 2 become 0.
     */
    private static int caveMode = 1;
    private static List<String> disabledAbilities = new ArrayList<>();
    /**
     * Used as the index into `GLITCH_SCALES` and as the suffix of the effect translation key;
     * `accept` clamps it into range.
     */
    private static int glitchLevel = 2;
    private static boolean noDecay = false;
    private static boolean landBreak = true;
    private static boolean bodyGrow = false;
    private static boolean shadowBanish = false;
    /**
     * The only per-instance state. `m_88315_` clamps it into the valid page range on every frame.
     */
    private int page;

    public TelroraPanel() {
        super(Component.m_237115_("telrora.panel.title"));
    }

    /** 服务端数据到达(由网络包触发)。 */
    public static void accept(PanelDataPacket packet) {
        // The lists are copied into new `ArrayList`s, so the panel keeps its own lists rather than
        // the packet's.
        entries = new ArrayList<>(packet.entries());
        caveMode = packet.caveMode();
        disabledAbilities = new ArrayList<>(packet.disabled());
        // The level is clamped to 0 through count − 1. If the count were 4, a sent 7 would become
        // 3 and a sent -1 would become 0.
        glitchLevel = Math.max(0, Math.min(TelroraOptions.GLITCH_LEVEL_COUNT - 1,
                packet.glitchLevel()));
        noDecay = packet.noDecay();
        landBreak = packet.landBreak();
        bodyGrow = packet.bodyGrow();
        shadowBanish = packet.shadowBanish();
    }

    /** 请求打开面板: 先清空旧快照(防闪现过期数据), 再向服务端要快照。 */
    public static void requestOpen() {
        // Only the lists are cleared; the toggle flags keep their old values until the server's
        // reply arrives. An empty disabled list means every ability is shown as on in the
        // meantime.
        entries = new ArrayList<>();
        disabledAbilities = new ArrayList<>();
        TelroraNetwork.sendPanelRequest(new PanelRequestPacket(PanelRequestPacket.ACTION_REFRESH));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        HackerTheme.crt(g, 0, 0, this.f_96543_, this.f_96544_);
        // 小屏等比缩放: 底板居中且不得出屏
        float fit = fitScale();
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;
        g.m_280168_().m_85836_();
        // The pose is scaled about the screen centre (translate to the centre, scale, translate
        // back), so the panel shrinks toward the middle. The mouse is converted back so hover
        // tests can use the unscaled layout.
        if (fit < 1.0f) {
            float cx = this.f_96543_ / 2.0f;
            float cy = this.f_96544_ / 2.0f;
            g.m_280168_().m_252880_(cx, cy, 0.0f);
            g.m_280168_().m_85841_(fit, fit, 1.0f);
            g.m_280168_().m_252880_(-cx, -cy, 0.0f);
            mouseX = unscaleX(mouseX, fit);
            mouseY = unscaleY(mouseY, fit);
        }

        panelFrame(g, left, top);
        g.m_280653_(this.f_96547_, this.f_96539_, left + W / 2, top + 10,
                HackerTheme.pulse(TITLE, 0.78f, 1.0f, 2400.0f));

        // 洞穴按钮
        int y = top + Y_CAVE;
        g.m_280430_(this.f_96547_, Component.m_237115_("telrora.panel.cave"), left + 10, y + 4, DIM_HI);
        int caveBtnX = left + 150;
        button(g, mouseX, mouseY, caveBtnX, y, 132, 16);
        g.m_280653_(this.f_96547_, caveModeName(), caveBtnX + 66, y + 4, TEXT_HI);

        // 技能开关: 3 列网格
        g.m_280430_(this.f_96547_, Component.m_237115_("telrora.panel.abilities"), left + 10, top + Y_ABILITY_LABEL + 4, DIM_HI);
        String[][] abilities = TelroraOptions.ABILITY_LIST;
        for (int i = 0; i < abilities.length; i++) {
            // The column is `i % 3` and the row is `i / 3`. For example, i = 4 gives column 1, row
            // 1, so the button sits at `left + 152`, `top + 84`.
            int bx = left + 10 + (i % 3) * 142;
            int by = top + Y_ABILITY_GRID + (i / 3) * 18;
            // Column 0 of each `ABILITY_LIST` row is the id checked against the disabled list;
            // column 1 is the translation-key suffix.
            boolean on = !disabledAbilities.contains(abilities[i][0]);
            button(g, mouseX, mouseY, bx, by, 136, 15);
            g.m_280430_(this.f_96547_, abilityName(abilities[i][1]),
                    bx + 4, by + 4, on ? TEXT : DIM);
            g.m_280430_(this.f_96547_, Component.m_237115_(on ? "telrora.panel.on" : "telrora.panel.off"),
                    bx + 118, by + 4, on ? OK : BAD);
        }

        // 故障特效档位 + 倍率
        int fy = top + Y_FX;
        g.m_280430_(this.f_96547_, Component.m_237115_("telrora.panel.fx"), left + 10, fy + 4, DIM_HI);
        int fxBtnX = left + 150;
        button(g, mouseX, mouseY, fxBtnX, fy, 132, 16);
        g.m_280653_(this.f_96547_, glitchName(), fxBtnX + 66, fy + 4, TEXT_HI);
        g.m_280488_(this.f_96547_, "×" + trimScale(), fxBtnX + 138, fy + 4, DIM);

        // 无衰减: 仅创造模式可切换, 否则灰显
        int cy = top + Y_CHEAT;
        // `canCheat` is re-evaluated every frame, so the row unlocks or locks as soon as the
        // player's game mode changes.
        boolean cheatOk = canCheat();
        g.m_280430_(this.f_96547_, Component.m_237115_("telrora.panel.nodecay"), left + 10, cy + 4,
                cheatOk ? DIM_HI : DIM);
        int cBtnX = left + 150;
        if (cheatOk) {
            button(g, mouseX, mouseY, cBtnX, cy, 132, 16);
        } else {
            HackerTheme.rect(g, cBtnX, cy, cBtnX + 132, cy + 16, LOCKED_BG);
            HackerTheme.outline(g, cBtnX, cy, 132, 16, HackerTheme.alpha(BORDER, 0.12f));
        }
        // While the row is locked, the label shows why instead of the current on/off state.
        Component cLabel = cheatOk
                ? Component.m_237115_(noDecay ? "telrora.panel.on" : "telrora.panel.off")
                : Component.m_237115_("telrora.panel.nodecay.need_creative");
        int cColor = cheatOk ? (noDecay ? OK : BAD) : DIM;
        g.m_280653_(this.f_96547_, cLabel, cBtnX + 66, cy + 4, cColor);

        toggleRow(g, mouseX, mouseY, top + Y_LAND, Component.m_237115_("telrora.panel.landbreak"), landBreak);
        toggleRow(g, mouseX, mouseY, top + Y_GROW, Component.m_237115_("telrora.panel.bodygrow"), bodyGrow);
        toggleRow(g, mouseX, mouseY, top + Y_BANISH, Component.m_237115_("telrora.panel.banish"), shadowBanish);

        // 题库列表
        int listTop = top + Y_LIST;
        HackerTheme.dashH(g, left + 10, listTop - 4, W - 20, HackerTheme.alpha(BORDER, 0.30f), 3, 3);
        // Ceiling division with at least one page. For example, 17 entries give (17 + 7) / 8 = 3
        // pages, and 0 entries give 0, raised to 1.
        int pages = Math.max(1, (entries.size() + PER_PAGE - 1) / PER_PAGE);
        // Clamping is needed because the next button increments `page` without limit and a new
        // snapshot can shrink the list.
        if (this.page >= pages) this.page = pages - 1;
        if (this.page < 0) this.page = 0;
        g.m_280430_(this.f_96547_,
                Component.m_237110_("telrora.panel.list", this.page + 1, pages),
                left + 10, listTop + 2, DIM_HI);

        // Rows on the current page. For example, 17 entries on page index 2 give min(8, 17 − 16) =
        // 1.
        int rows = Math.min(PER_PAGE, entries.size() - this.page * PER_PAGE);
        for (int i = 0; i < rows; i++) {
            PanelDataPacket.Entry entry = entries.get(this.page * PER_PAGE + i);
            int ry = listTop + 16 + i * 13;
            g.m_280488_(this.f_96547_, trackName(entry.track()).getString(),
                    left + 12, ry, trackColor(entry.track()));
            // A percent of 0–100 is mapped to a 0–1 fill ratio for the meter.
            float ratio = entry.percent() / 100f;
            HackerTheme.meter(g, left + 42, ry + 3, 70, 4, ratio,
                    entry.percent() >= 100 ? OK : ORANGE_MID);
            g.m_280430_(this.f_96547_, prettyKey(entry.key()), left + 120, ry, TEXT);
            String pct = entry.percent() + "%";
            int color = entry.percent() >= 100 ? OK : TEXT;
            // The text is right-aligned: its x is the inner right edge minus the text's width.
            g.m_280488_(this.f_96547_, pct, left + W - 16
                    - this.f_96547_.m_92895_(pct), ry, color);
        }
        // With no entries, `rows` is 0, so this message takes the first row's place.
        if (entries.isEmpty()) {
            g.m_280430_(this.f_96547_, Component.m_237115_("telrora.panel.empty"),
                    left + 12, listTop + 16, DIM);
        }

        // 翻页
        int navY = top + H - 24;
        drawNav(g, mouseX, mouseY, left + 10, navY,
                Component.m_237115_("telrora.panel.prev"));
        drawNav(g, mouseX, mouseY, left + W - 76, navY,
                Component.m_237115_("telrora.panel.next"));

        // `super` receives the converted mouse position and draws inside the pushed pose; the pop
        // after it matches the push at the start of the method.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280168_().m_85849_();
    }

    private void drawNav(GuiGraphics g, int mouseX, int mouseY, int x, int y, Component label) {
        button(g, mouseX, mouseY, x, y, 66, 16);
        g.m_280653_(this.f_96547_, label, x + 33, y + 4, TEXT_HI);
    }

    private void toggleRow(GuiGraphics g, int mouseX, int mouseY, int y, Component label, boolean on) {
        // `leftOf` repeats the same `left` formula used in `m_88315_`, so the rows stay aligned
        // with the other controls.
        g.m_280430_(this.f_96547_, label, leftOf() + 10, y + 4, DIM_HI);
        int bx = leftOf() + 150;
        button(g, mouseX, mouseY, bx, y, 132, 16);
        g.m_280653_(this.f_96547_, Component.m_237115_(on ? "telrora.panel.on" : "telrora.panel.off"), bx + 66, y + 4,
                on ? OK : BAD);
    }
    private int leftOf() {
        return (this.f_96543_ - W) / 2;
    }

    // ─── 点击: 命中检测 ─────────────────────────────────────

    /** 小屏等比缩放系数(不超过 1)。 */
    private float fitScale() {
        // For example, width 400 gives 380 / 440 ≈ 0.864 and height 500 gives 480 / 388 > 1, so
        // `fit` is about 0.864.
        float byW = (this.f_96543_ - 20) / (float) W;
        float byH = (this.f_96544_ - 20) / (float) H;
        return Math.min(1.0f, Math.min(byW, byH));
    }

    private int unscaleX(double mouseX, float fit) {
        // This inverts the scale about the centre: x' = (x − cx) / fit + cx. For example, width
        // 400, fit 0.8 and mouse 120 give (120 − 200) / 0.8 + 200 = 100.
        return (int) Math.round((mouseX - this.f_96543_ / 2.0) / fit + this.f_96543_ / 2.0);
    }

    private int unscaleY(double mouseY, float fit) {
        return (int) Math.round((mouseY - this.f_96544_ / 2.0) / fit + this.f_96544_ / 2.0);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // This must match the layout in `m_88315_` exactly. The first box that contains the click
        // wins and consumes it.
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;
        float fit = fitScale();
        if (fit < 1.0f) {
            mouseX = unscaleX(mouseX, fit);
            mouseY = unscaleY(mouseY, fit);
        }
        int mx = (int) mouseX;
        int my = (int) mouseY;

        if (hit(mx, my, left + 150, top + Y_CAVE, 132, 16)) {
            TelroraNetwork.sendPanelRequest(new PanelRequestPacket(
                    PanelRequestPacket.ACTION_SET_CAVE, "", (caveMode + 1) % 2));
            return true;
        }
        String[][] abilities = TelroraOptions.ABILITY_LIST;
        for (int i = 0; i < abilities.length; i++) {
            int bx = left + 10 + (i % 3) * 142;
            int by = top + Y_ABILITY_GRID + (i / 3) * 18;
            if (hit(mx, my, bx, by, 136, 15)) {
                TelroraNetwork.sendPanelRequest(new PanelRequestPacket(
                        PanelRequestPacket.ACTION_TOGGLE_ABILITY, abilities[i][0], 0));
                return true;
            }
        }
        if (hit(mx, my, left + 150, top + Y_FX, 132, 16)) {
            TelroraNetwork.sendPanelRequest(new PanelRequestPacket(
                    PanelRequestPacket.ACTION_SET_GLITCH, "", (glitchLevel + 1) % TelroraOptions.GLITCH_LEVEL_COUNT));
            return true;
        }
        if (hit(mx, my, left + 150, top + Y_CHEAT, 132, 16)) {
            // The creative check runs again at click time, independent of what the last frame
            // drew.
            if (canCheat()) {
                TelroraNetwork.sendPanelRequest(new PanelRequestPacket(
                        PanelRequestPacket.ACTION_TOGGLE_NO_DECAY, "", 0));
            } else if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                // 未解锁: 在动作栏提示原因
                this.f_96541_.f_91074_.m_5661_(
                        Component.m_237115_("telrora.panel.nodecay.locked")
                                .m_130940_(ChatFormatting.RED), true);
            }
            // The click is reported as handled even when the row is locked, so it is not passed
            // on.
            return true;
        }
        if (hit(mx, my, left + 150, top + Y_LAND, 132, 16)) {
            TelroraNetwork.sendPanelRequest(new PanelRequestPacket(
                    PanelRequestPacket.ACTION_TOGGLE_LAND_BREAK, "", 0));
            return true;
        }
        if (hit(mx, my, left + 150, top + Y_GROW, 132, 16)) {
            TelroraNetwork.sendPanelRequest(new PanelRequestPacket(
                    PanelRequestPacket.ACTION_TOGGLE_BODY_GROW, "", 0));
            return true;
        }
        if (hit(mx, my, left + 150, top + Y_BANISH, 132, 16)) {
            TelroraNetwork.sendPanelRequest(new PanelRequestPacket(
                    PanelRequestPacket.ACTION_TOGGLE_SHADOW_BANISH, "", 0));
            return true;
        }
        int navY = top + H - 24;
        if (hit(mx, my, left + 10, navY, 66, 16)) {
            // The previous button stops at page 0; the next button below increments freely and
            // relies on the clamp in `m_88315_`.
            this.page = Math.max(0, this.page - 1);
            return true;
        }
        if (hit(mx, my, left + W - 76, navY, 66, 16)) {
            this.page++;
            return true;
        }
        // Clicks outside every control fall through to `Screen` with the converted coordinates.
        return super.m_6375_(mouseX, mouseY, button);
    }

    private static boolean hit(int mx, int my, int x, int y, int w, int h) {
        // The box is half-open: a 132-wide button starting at x covers x through x + 131.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ─── 绘制 ───────────────────────────────────────────────

    /** 外框: 暗色渐变实底 + 网格底纹 + 流动线与扫光。 */
    private void panelFrame(GuiGraphics g, int x, int y) {
        // The frame is layered as a gradient fill, a 16-unit grid, a tinted 28-unit header with a
        // marquee line under it, a sweep light over the body, and pulsing corner brackets 3 units
        // outside the edge.
        g.m_280024_(x, y, x + W, y + H, HackerTheme.BG_TOP, HackerTheme.BG_BOT);
        HackerTheme.grid(g, x, y, W, H, 16);
        HackerTheme.rect(g, x + 1, y + 1, x + W - 1, y + 28, HEAD_BG);
        HackerTheme.marquee(g, x + 1, y + 28, W - 2, BORDER);
        HackerTheme.sweepLight(g, x + 1, y + 30, W - 2, H - 32);
        HackerTheme.brackets(g, x - 3, y - 3, W + 6, H + 6,
                HackerTheme.pulse(TITLE, 0.55f, 1.0f, 1900.0f), 14);
    }

    private static void button(GuiGraphics g, int mouseX, int mouseY, int x, int y, int w, int h) {
        boolean hover = hit(mouseX, mouseY, x, y, w, h);
        // Hovering raises the fill alpha from 0.10 to 0.26 and the outline alpha from 0.45 to
        // 0.90, and adds a marquee near the bottom edge.
        HackerTheme.rect(g, x, y, x + w, y + h, HackerTheme.alpha(BORDER, hover ? 0.26f : 0.10f));
        HackerTheme.outline(g, x, y, w, h, HackerTheme.alpha(BORDER, hover ? 0.90f : 0.45f));
        if (hover) {
            HackerTheme.marquee(g, x + 2, y + h - 2, w - 4, TITLE);
        }
    }

    private static boolean canCheat() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return p != null && p.m_7500_();
    }

    // ─── 文案 ───────────────────────────────────────────────────

    private static Component caveModeName() {
        // Any nonzero mode is shown as destroy.
        return switch (caveMode) {
            case 0 -> Component.m_237115_("telrora.panel.cave.off");
            default -> Component.m_237115_("telrora.panel.cave.destroy");
        };
    }

    private static Component glitchName() {
        return Component.m_237115_("telrora.panel.fx." + glitchLevel);
    }

    private static String trimScale() {
        float s = TelroraOptions.GLITCH_SCALES[glitchLevel];
        // A whole-number scale prints without a decimal part: 2.0 gives "2" and 1.5 gives "1.5".
        return s == Math.round(s) ? String.valueOf((int) s) : String.valueOf(s);
    }

    /** 技能翻译 key: telrora.ability.<suffix>。 */
    private static Component abilityName(String suffix) {
        return Component.m_237115_("telrora.ability." + suffix);
    }

    private static Component trackName(int ordinal) {
        // The ordinal-to-track mapping must stay in step with `trackColor`; any ordinal other than
        // 0 or 1 falls back to daily.
        return Component.m_237115_(switch (ordinal) {
            case 0 -> "telrora.panel.track.defense";
            case 1 -> "telrora.panel.track.attack";
            default -> "telrora.panel.track.daily";
        });
    }

    private static int trackColor(int ordinal) {
        return switch (ordinal) {
            case 0 -> TITLE;
            case 1 -> BORDER;
            default -> ORANGE_MID;
        };
    }

    /**
     * 题库 key → 可读名: "entity:minecraft:zombie" → 生物原版名;
     * 其余去掉命名空间, 下划线转空格。
     */
    private static Component prettyKey(String key) {
        // For example, "entity:minecraft:zombie" gives the body "minecraft:zombie", which is
        // stripped to "zombie", giving the key "entity.minecraft.zombie".
        // "block:minecraft:stone_bricks" becomes the literal text "stone bricks". A key with no
        // colon is used whole.
        String body = key;
        int colon = key.indexOf(':');
        if (colon >= 0) body = key.substring(colon + 1);
        if (key.startsWith("entity:")) {
            // entity:minecraft:zombie → entity.minecraft.zombie
            return Component.m_237115_("entity.minecraft." + stripNamespace(body));
        }
        // This is literal, untranslated text.
        return Component.m_237113_(pretty(body));
    }

    private static String stripNamespace(String s) {
        int i = s.indexOf(':');
        return i >= 0 ? s.substring(i + 1) : s;
    }

    private static String pretty(String s) {
        String out = stripNamespace(s).replace('_', ' ');
        // If stripping leaves nothing, the input is returned as is; for example, "minecraft:"
        // stays "minecraft:".
        return out.isEmpty() ? s : out;
    }
}
