/*
 * Checks what the client draws for the mod's effects in a running game. Each test places the
 * player on a stone floor with the wheel, in third-person back view so that his own body is
 * rendered. Post-effect chains are read from the static chain field of each effect class. The
 * tests compare the frame counts their passes record, their uniforms, and vertex counters on the
 * tesselator and buffer sources before and after ticks or renders. Particles, wake nodes, outline
 * ids, the item tint and entity renderers are checked one feature per test, using the messages and
 * ticks the server needs to push its state to the client.
 */
package com.telrora;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import com.telrora.client.ClientDarkSight;
import com.telrora.client.GlitchFx;
import com.telrora.client.GreyscaleFx;
import com.telrora.client.MaskRenderer;
import com.telrora.client.particle.ShadowDropletParticle;
import com.telrora.client.particle.ShadowFallingInkParticle;
import com.telrora.client.particle.ShadowSplashParticle;
import com.telrora.client.render.DomainSpineRenderer;
import com.telrora.client.wave.WakeHandler;
import com.telrora.client.wave.WakeNode;
import com.telrora.entity.DomainSpineEntity;
import com.telrora.entity.ShadowSoldier;
import com.telrora.entity.SlashProjectile;
import com.telrora.entity.WheelEntity;
import com.telrora.entity.WorldSlashProjectile;
import com.telrora.network.PanelRequestPacket;
import com.telrora.network.TelroraNetwork;
import com.telrora.registry.ModEntities;
import com.telrora.registry.ModItems;

import java.util.List;
import java.util.Set;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import standin.Host;

class ClientEffectsTest {
    /**
     * The model-view is the identity and the projection is orthographic over ±10000 on every axis.
     * Anything within ten thousand blocks of the origin therefore counts as visible, and the wake
     * query returns every live node.
     */
    private static final Frustum ALL = new Frustum(new Matrix4f(), new Matrix4f().ortho(-1e4F, 1e4F, -1e4F, 1e4F, -1e4F, 1e4F));

    /** A stone floor at y 63, the player at (0.5, 64, 0.5) with the wheel, seen from behind. */
    private static Host start(String name) {
        Host host = Host.start(name);
        ServerPlayer p = host.player();
        Play.stoneFloor(p.m_284548_(), -8, 12, -8, 8);
        p.m_6034_(0.5, 64, 0.5);
        Play.takeWheel(p);
        host.client().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        host.tick(20);
        p.m_21219_();
        host.takeMessages();
        return host;
    }

    /** No PostChain in signatures: JUnit would load it before the loader gives it its accessor. */
    private static List<PostPass> passes(Class<?> fx) throws Exception {
        // The chain is a static field, so it is read with a null receiver after being made
        // accessible.
        var f = fx.getDeclaredField("chain");
        f.setAccessible(true);
        return ((PostChain) f.get(null)).standInPasses();
    }

    /**
     * Finds the first pass with the given name and throws if the chain has none.
     */
    private static PostPass pass(List<PostPass> passes, String name) {
        return passes.stream().filter(p -> p.m_173046_().equals(name)).findFirst().orElseThrow();
    }

    private static float uniform(PostPass pass, String name) {
        // Returns only the first component of the named uniform, which is enough for the scalar
        // intensity and saturation values.
        return pass.m_110074_().m_108960_(name).standInValues()[0];
    }

    /**
     * Adds up the frame counts of every pass. If the total does not change between two reads, the
     * effect drew nothing in between.
     */
    private static int processed(List<PostPass> passes) {
        return passes.stream().mapToInt(PostPass::standInProcessed).sum();
    }

    @Test
    void divingOverWaterLeavesWakesThatFadeWhileTheScreenGreysAndTheBodyHides() throws Exception {
        Host host = start("FxWaker");
        ServerPlayer p = host.player();
        // Water fills x 2..9 and z -2..2 at the player's height, so the later walk east from x 0.5
        // crosses it.
        for (int x = 2; x <= 9; x++)
            for (int z = -2; z <= 2; z++) p.m_284548_().m_46597_(new BlockPos(x, 64, z), Blocks.f_49990_.m_49966_());
        Minecraft mc = host.client();
        assertNotNull(mc.standInPlayerPose(), "drawn from behind");
        // A double-tap of sneak starts the dive. After it, the player's body is no longer posed
        // for drawing.
        Play.doubleTapSneak(host, 2);
        assertNull(mc.standInPlayerPose(), "ClientShadow hides the diver");
        assertTrue(mc.f_91061_.standInParticles().stream().anyMatch(q -> q instanceof ShadowFallingInkParticle));
        assertTrue(mc.f_91061_.standInParticles().stream().anyMatch(q -> q instanceof ShadowSplashParticle), "the server's splash");
        assertTrue(mc.f_91061_.standInParticles().stream().anyMatch(q -> q instanceof ShadowDropletParticle));
        assertTrue(mc.f_91061_.standInRender(mc.f_91063_.m_109153_(), 0F) > 0, "the ink ring renders");

        long drawn = Tesselator.m_85913_().standInDrawnVertices();
        // Steps of 0.6 per tick carry the diver from x 1.1 to x 6.5 over ten ticks, which keeps
        // him over the water for most of the walk.
        for (int i = 1; i <= 10; i++) {
            p.m_6034_(0.5 + i * 0.6, 64, 0.5);
            host.tick(1);
        }
        List<WakeNode> wakes = WakeHandler.get().getVisible(ALL, WakeNode.class);
        // At least one wake has to lie at x 3 or more with water at its block, which rules out
        // nodes left on the dry stone.
        assertTrue(wakes.stream().anyMatch(n -> n.x >= 3 && p.m_9236_().m_6425_(n.blockPos()).m_76170_()),
                "wakes on the water: " + wakes.size());
        assertTrue(Tesselator.m_85913_().standInDrawnVertices() > drawn, "WakeRenderer draws them");
        List<PostPass> grey = passes(GreyscaleFx.class);
        PostPass greyPass = grey.get(0);
        assertTrue(uniform(greyPass, "intensity") > 0.5F);
        // A saturation of 0 combined with an intensity above one half means the screen is being
        // drawn grey.
        assertEquals(0F, uniform(greyPass, "saturation"));

        // A second double-tap ends the dive. The 40 ticks that follow give every wake time to
        // fade.
        Play.doubleTapSneak(host, 2);
        host.tick(40);
        assertEquals(List.of(), WakeHandler.get().getVisible(ALL, WakeNode.class), "faded away");
        int greyFrames = processed(grey);
        drawn = Tesselator.m_85913_().standInDrawnVertices();
        host.tick(2);
        // Once the wakes have faded, two more ticks add no vertices, and the grey passes record no
        // new frames.
        assertEquals(drawn, Tesselator.m_85913_().standInDrawnVertices());
        assertEquals(greyFrames, processed(grey), "colour is back");
        assertNotNull(mc.standInPlayerPose());
    }

    @Test
    void completingAnAdaptationSpinsTheHaloAndGrowsTheBodyThenACancelledHitGlitchesThroughTheMask() throws Exception {
        Host host = start("FxGlitched");
        ServerPlayer p = host.player();
        Minecraft mc = host.client();
        // Body growth is switched on first, so that completing an adaptation can scale the body.
        TelroraNetwork.sendPanelRequest(new PanelRequestPacket(PanelRequestPacket.ACTION_TOGGLE_BODY_GROW));
        host.tick(1);
        // Entry m00 of the pose matrix is the x scale of the drawn player. It is 1 before any
        // growth.
        assertEquals(1F, mc.standInPlayerPose().m_85850_().m_252922_().m00(), 1e-6);
        host.command("/telrora set defense fall 100");
        host.tick(20);
        assertTrue(host.takeMessages().contains("The wheel turns."));
        // Fall at 100 completes one adaptation. That is one spin of the wheel and 1% of growth, so
        // the drawn scale becomes 1.01.
        assertEquals(1.01F, mc.standInPlayerPose().m_85850_().m_252922_().m00(), 1e-5, "one spin, one percent taller");
        // The vanilla player width of 0.6 grows by the same factor, giving 0.606.
        assertEquals(0.6F * 1.01F, p.m_20205_(), 1e-5);
        WheelEntity halo = (WheelEntity) p.m_20197_().stream().filter(e -> e instanceof WheelEntity).findFirst().orElseThrow();
        assertTrue(halo.getAnimatableInstanceCache().getManagerForId(halo.m_19879_())
                .getAnimationControllers().get("Spin").standInPlaying(), "the halo spins as it is drawn");

        GlitchFx.reset();
        float hp = p.m_21223_();
        // The hurt returns false, so the hit was cancelled. That cancellation is what triggers the
        // glitch.
        assertFalse(p.m_6469_(p.m_9236_().m_269111_().m_268989_(), 3F));
        host.tick(1);
        assertTrue(p.m_21223_() >= hp, "no damage, the wheel heals");
        List<PostPass> glitch = passes(GlitchFx.class);
        PostPass screen = pass(glitch, "telrora:glitch"), entity = pass(glitch, "telrora:entity_glitch");
        RenderTarget mask = MaskRenderer.target();
        assertNotNull(mask, "seen from behind, the player is drawn into the mask");
        // The entity pass has to sample the colour texture of the mask the player was drawn into.
        assertEquals(mask.m_83975_(), entity.m_110074_().standInSampler("MaskSampler"));
        assertTrue(uniform(screen, "intensity") > 0F);
        assertTrue(uniform(entity, "intensity") > uniform(screen, "intensity"), "the pulse goes to the body");
        // After the glitch passes, writes go back to the main render target, so the rest of the
        // frame draws to the screen.
        assertSame(mc.m_91385_(), RenderTarget.standInBoundWrite());
        host.tick(6);
        // After six more ticks the pulse is over, and two further ticks add no frames.
        int frames = processed(glitch);
        host.tick(2);
        assertEquals(frames, processed(glitch), "the pulse is over");
    }

    @Test
    void darkSightOutlinesSensedCreaturesUntilNoneAreLeft() {
        Host host = start("FxSeer");
        ServerPlayer p = host.player();
        Minecraft mc = host.client();
        ShadowSoldier soldier = new ShadowSoldier(ModEntities.SHADOW_SOLDIER.get(), p.m_9236_());
        soldier.m_6034_(0.5, 64, 5.5);
        p.m_9236_().m_7967_(soldier);
        host.command("/telrora set daily dark 200");
        host.tick(20);
        // The dark adaptation at 200 lets the client sense the soldier, and the passive set holds
        // its id alone.
        assertEquals(Set.of(soldier.m_19879_()), ClientDarkSight.passive());

        OutlineBufferSource outline = mc.m_91269_().m_110109_();
        long drawn = outline.standInSource().standInDrawnVertices();
        mc.standInRender(0.5F);
        assertTrue(outline.standInSource().standInDrawnVertices() > drawn, "the soldier drawn into the outline");
        // The outline colour is RGBA. Full green with low red and blue marks a passive creature.
        assertArrayEquals(new int[] {0x40, 0xFF, 0x60, 0xFF}, outline.standInColor(), "green: passive");
        PostChain effect = mc.f_91060_.standInEntityEffect();
        // The entity effect chain records the partial tick of the last frame it ran in, so 0.5
        // shows the outline pass ran in the frame rendered at 0.5.
        assertEquals(0.5F, effect.standInLastPartialTick(), "the outline pass ran");

        // Killing the soldier empties the sensed set. The server sends that empty set and the
        // client clears its own.
        soldier.m_6469_(p.m_9236_().m_269111_().m_269264_(), 1000F);
        host.tick(20);
        assertTrue(ClientDarkSight.isEmpty(), "the empty set cleared the client");
        mc.standInRender(0.25F);
        // Nothing is sensed, so the chain still holds its earlier partial tick instead of 0.25.
        assertNotEquals(0.25F, effect.standInLastPartialTick(), "no outline pass without ids");
    }

    @Test
    void phasingThroughStoneMeltsItWithSmokeAndFlameOnTheClient() {
        Host host = start("FxMelter");
        ServerPlayer p = host.player();
        ServerLevel level = p.m_284548_();
        BlockPos wall = new BlockPos(2, 64, 0);
        level.m_46597_(wall, Blocks.f_50069_.m_49966_());
        // The in_wall adaptation has to be active before the player is moved into the stone, or
        // there is nothing to phase.
        host.command("/telrora set defense in_wall 100");
        host.tick(1);
        p.m_6034_(2.5, 64, 0.5);
        host.tick(2);
        assertTrue(level.m_8055_(wall).m_60795_(), "melted");
        // Both rise from inside the block; by now a puff may have drifted into the cell above.
        assertTrue(host.client().f_91061_.standInParticles().stream().filter(q -> Math.floor(q.standInX()) == 2
                && Math.floor(q.standInZ()) == 0 && q.standInY() >= 64 && q.standInY() < 65.2).count() >= 2,
                "smoke and flame where it stood");
    }

    @Test
    void bladeTintFollowsFireOrFrostAdaptation() {
        Host host = start("FxSkinned");
        ServerPlayer p = host.player();
        ItemStack blade = p.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(ModItems.TELRORA_BLADE.get()))
                .findFirst().orElseThrow();
        // Looks up the colour handler registered for the blade, so tints can be read without
        // rendering.
        var tint = RegisterColorHandlersEvent.Item.standInColors().get(ModItems.TELRORA_BLADE.get());
        // With no adaptation, layer 0 is drawn plain white.
        assertEquals(0xFFFFFFFF, tint.m_92671_(blade, 0));
        host.command("/telrora set defense in_fire 150");
        host.tick(20);
        int c = tint.m_92671_(blade, 0);
        // In ARGB, bits 16–23 are red and bits 0–7 are blue. More red than blue means a warm tint,
        // and more blue than red means a cool one.
        assertTrue((c >> 16 & 0xFF) > (c & 0xFF), "warm: " + Integer.toHexString(c));
        assertEquals(0xFFFFFFFF, tint.m_92671_(blade, 1), "only layer 0 is tinted");
        host.command("/telrora set defense freeze 200");
        host.tick(20);
        c = tint.m_92671_(blade, 0);
        assertTrue((c >> 16 & 0xFF) < (c & 0xFF), "cool: " + Integer.toHexString(c));
    }

    @Test
    void theModsEntitiesAreDrawnThroughTheirRenderersEachFrame() {
        Host host = start("FxRendered");
        ServerPlayer p = host.player();
        Minecraft mc = host.client();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        long last = 0;
        // The entities stay in the world after each render. For the frame vertex count to rise
        // with every step, each added entity has to contribute vertices of its own.
        for (Entity e : List.of(new SlashProjectile(p, 4F, 0F, null), new WorldSlashProjectile(p, 0F, 20, 0F),
                new ShadowSoldier(ModEntities.SHADOW_SOLDIER.get(), p.m_9236_()))) {
            e.m_6034_(0.5, 64, 6.5);
            p.m_9236_().m_7967_(e);
            long before = buffers.standInDrawnVertices();
            mc.standInRender(0F);
            long frame = buffers.standInDrawnVertices() - before;
            assertTrue(frame > last, e + " drawn: " + frame);
            last = frame;
        }
        DomainSpineEntity spine = new DomainSpineEntity(p, new Vec3(0.5, 64, 8.5));
        p.m_9236_().m_7967_(spine);
        mc.standInRender(0F);
        // The spine entity has to resolve to its own renderer once it has been rendered.
        assertInstanceOf(DomainSpineRenderer.class, mc.m_91290_().m_114382_(spine));
    }

    @Test
    void bothSlashesAreDrawnWithTheFullBlockLightTheirRenderersAskFor() {
        Host host = start("FxLitSlash");
        ServerPlayer p = host.player();
        Minecraft mc = host.client();
        for (Entity e : List.of(new SlashProjectile(p, 4F, 0F, null), new WorldSlashProjectile(p, 0F, 20, 0F))) {
            e.m_6034_(0.5, 64, 6.5);
            p.m_9236_().m_7967_(e);
            mc.standInRender(0F);
            String texture = e instanceof SlashProjectile ? "slash" : "world_slash";
            BufferBuilder drawn = mc.m_91269_().m_110104_()
                    .standInBuilder(new ResourceLocation("telrora", "textures/entity/" + texture + ".png"));
            // block light 15 from the renderer, sky light 15 under the open sky
            assertEquals(LightTexture.m_109885_(15, 15), drawn.standInLight(), texture);
        }
    }
}
