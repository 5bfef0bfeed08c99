// Stand-in of Minecraft 1.20.1 (not the game): the client: local player, client level, options, screen, window, driver API.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import org.joml.Matrix4f;

public class Minecraft implements Executor {
    /**
     * Always false here; the game sets it from the detected platform, true on macOS.
     */
    public static final boolean f_91002_ = false; // ON_OSX
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public Screen f_91080_;
    public final MouseHandler f_91067_ = new MouseHandler();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final ParticleEngine f_91061_ = new ParticleEngine();

    private final Window window = new Window(854, 480, 2);
    private final RenderTarget mainTarget = new TextureTarget(854, 480, true, f_91002_);
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager() {};
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ForgeGui gui = new ForgeGui(this);
    /**
     * Tasks wait here for the next standInTick even when queued from the client thread, where the
     * game's event loop runs a task at once unless it is already running one.
     */
    private final Queue<Runnable> work = new ConcurrentLinkedQueue<>();
    private List<String> lastText = List.of();
    private List<int[]> lastFills = List.of();
    private float fovModifier = 1.0F;
    private PoseStack playerPose;

    /**
     * Creates the client on the first call, where the game's getInstance only returns the instance
     * its constructor stored.
     */
    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window m_91268_() { return window; }
    public RenderTarget m_91385_() { return mainTarget; }
    public TextureManager m_91097_() { return textureManager; }
    public ResourceManager m_91098_() { return resourceManager; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public EntityModelSet m_167973_() { return entityRenderDispatcher.standInModelSet(); }

    // setScreen: init the new screen with the gui-scaled window size and the font.
    public void m_91152_(Screen screen) {
        // Unlike the game, the old screen is not told it was removed, no Forge screen events fire,
        // and a null screen stays null instead of possibly becoming the title or death screen.
        this.f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    // Client work queue (client-bound packet handlers etc.); drained by standInTick.
    @Override
    public void execute(Runnable task) { work.add(task); }

    // ---- driver API (plain names) ----

    // The client joins the integrated server as the given player.
    public static Minecraft standInJoin(MinecraftServer server, ServerPlayer player) {
        Minecraft mc = m_91087_();
        LocalPlayer old = mc.f_91074_;
        if (mc.f_91073_ != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(mc.f_91073_));
        mc.f_91073_ = new ClientLevel(player.m_284548_());
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(mc.f_91073_));
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, player);
        if (old != null) mc.f_91074_.standInMessages().addAll(old.standInMessages()); // respawn: same client
        mc.f_91073_.standInSetLocalPlayer(mc.f_91074_);
        mc.f_91063_.m_109153_().standInSetup(mc.f_91074_, 1.0F);
        return mc;
    }

    // One client tick.
    public void standInTick() {
        LocalPlayer player = f_91074_;
        if (player != null) {
            ServerPlayer sp = player.standInServerPlayer();
            if (sp.m_284548_() != f_91073_.standInServerLevel()) { // dimension change: new level, new local player
                MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
                f_91073_ = new ClientLevel(sp.m_284548_());
                MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(f_91073_));
                f_91074_ = new LocalPlayer(f_91073_, sp);
                f_91074_.standInMessages().addAll(player.standInMessages());
                f_91073_.standInSetLocalPlayer(f_91074_);
            } else {
                player.standInSync();
            }
        }
        for (Runnable task; (task = work.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        player = f_91074_;
        if (player != null) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        f_91061_.m_107388_(); // particles tick
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (f_91074_ != null) f_91074_.standInForward();
    }

    // One frame: camera, FOV, player render events, entities, level stages, HUD (events + overlays), screen.
    public void standInRender(float partialTick) {
        GuiGraphics graphics = new GuiGraphics();
        LocalPlayer player = f_91074_;
        if (player != null && f_91073_ != null) {
            Camera camera = f_91063_.m_109153_();
            camera.standInSetup(player, partialTick);
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(
                    camera, partialTick, camera.m_90590_(), camera.m_90589_(), 0.0F);
            MinecraftForge.EVENT_BUS.post(angles);
            camera.standInAngles(angles.getYaw(), angles.getPitch(), angles.getRoll());
            ComputeFovModifierEvent fov = new ComputeFovModifierEvent(player, 1.0F);
            MinecraftForge.EVENT_BUS.post(fov);
            fovModifier = fov.getNewFovModifier();
            playerPose = null;
            if (!f_91066_.m_92176_().m_90612_()) {
                PoseStack pose = new PoseStack();
                if (!MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, partialTick, pose))) {
                    MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, partialTick, pose));
                    playerPose = pose;
                }
            }
            // The field of view starts from a fixed 70 degrees, the game's default, rather than
            // the player's FOV option.
            Frustum frustum = new Frustum(new Matrix4f().rotateX((float) Math.toRadians(camera.m_90589_()))
                    .rotateY((float) Math.toRadians(camera.m_90590_() + 180.0F)),
                    new Matrix4f().perspective((float) Math.toRadians(70.0F * fovModifier),
                            window.m_85441_() / (float) window.m_85442_(), 0.05F, 1024.0F));
            frustum.m_113002_(camera.m_90583_().f_82479_, camera.m_90583_().f_82480_, camera.m_90583_().f_82481_);
            renderEntities(player, camera, frustum, partialTick);
            for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                    RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                    RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_LEVEL)) {
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), partialTick, camera, frustum));
            }
            if (!f_91066_.f_92062_ && !MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, graphics, partialTick))) {
                for (IGuiOverlay overlay : RegisterGuiOverlaysEvent.standInOverlays().values())
                    overlay.render(gui, graphics, partialTick, window.m_85445_(), window.m_85446_());
                MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
            }
        }
        if (f_91080_ != null) {
            int mx = (int) (f_91067_.m_91589_() * window.m_85445_() / window.m_85441_());
            int my = (int) (f_91067_.m_91594_() * window.m_85446_() / window.m_85442_());
            f_91080_.m_88315_(graphics, mx, my, partialTick);
        }
        lastText = new ArrayList<>(graphics.standInText());
        lastFills = new ArrayList<>(graphics.standInFills());
    }

    // Text drawn during the last standInRender (HUD, then screen).
    public List<String> standInText() { return lastText; }

    // Rectangles filled during the last standInRender, as {x1, y1, x2, y2, colour} in gui-scaled pixels.
    public List<int[]> standInFills() { return lastFills; }

    // The other entities in view, each through its type's renderer into the main buffers; then the batch ends.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderEntities(LocalPlayer player, Camera camera, Frustum frustum, float partialTick) {
        Vec3 cam = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        for (Entity e : f_91073_.standInEntities()) {
            // The local player never goes through the dispatcher here, even in third person, where
            // the game renders it like any other entity.
            EntityRenderer renderer = e == player ? null : entityRenderDispatcher.m_114382_(e);
            if (renderer == null || !renderer.m_5523_(e, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            entityRenderDispatcher.m_114384_(e, Mth.m_14139_(partialTick, e.f_19790_, e.m_20185_()) - cam.f_82479_,
                    Mth.m_14139_(partialTick, e.f_19791_, e.m_20186_()) - cam.f_82480_,
                    Mth.m_14139_(partialTick, e.f_19792_, e.m_20189_()) - cam.f_82481_,
                    Mth.m_14179_(partialTick, e.f_19859_, e.m_146908_()), partialTick, new PoseStack(), buffers,
                    entityRenderDispatcher.m_114394_(e, partialTick));
        }
        buffers.m_109911_();
    }

    // The local player's pose as RenderPlayerEvent.Pre left it in the last frame; null in first person or when cancelled.
    public PoseStack standInPlayerPose() { return playerPose; }

    // FOV modifier after ComputeFovModifierEvent in the last frame.
    public float standInFovModifier() { return fovModifier; }

    // Driver: the mouse wheel turns by delta in the world (InputEvent.MouseScrollingEvent); uncancelled, the hotbar
    // slot moves the other way, as in the game.
    public void standInScroll(double delta) {
        if (f_91074_ == null || f_91080_ != null) return;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, f_91067_.m_91589_(), f_91067_.m_91594_())))
            return;
        ServerPlayer sp = f_91074_.standInServerPlayer();
        sp.m_150109_().f_35977_ = Math.floorMod(sp.m_150109_().f_35977_ - (int) Math.signum(delta), 9);
    }

    // The client leaves the server.
    public void standInLeave() {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        if (f_91073_ != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        f_91080_ = null;
        f_91074_ = null;
        f_91073_ = null;
        work.clear();
    }
}
