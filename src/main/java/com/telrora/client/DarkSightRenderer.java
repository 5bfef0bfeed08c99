package com.telrora.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders an outlined silhouette on the entities that {@link ClientDarkSight} tracks:
 * <ul>
 *   <li>red for hostile entities</li>
 *   <li>green for passive entities</li>
 *   <li>white for other players</li>
 *   <li>gold for elite entities</li>
 * </ul>
 *
 * <p>On {@link RenderLevelStageEvent.Stage#AFTER_ENTITIES} each tracked entity is looked up by id
 * and rendered into the {@link OutlineBufferSource} with its bucket's colour.
 */
@Mod.EventBusSubscriber(modid = "telrora", value = Dist.CLIENT)
public final class DarkSightRenderer {

    private DarkSightRenderer() {}

    // Outline colours as RGBA components.
    private static final int[] COLOR_HOSTILE = {0xFF, 0x40, 0x40, 0xFF};   // red, full alpha
    private static final int[] COLOR_PASSIVE = {0x40, 0xFF, 0x60, 0xFF};   // green
    private static final int[] COLOR_PLAYER  = {0xFF, 0xFF, 0xFF, 0xFF};   // white
    private static final int[] COLOR_ELITE   = {0xFF, 0xC8, 0x28, 0xFF};   // gold

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages; drawing only in this one keeps the outlines to one
        // pass per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // Nothing tracked: return before the outline pass is requested.
        if (ClientDarkSight.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) return;

        float partialTick = event.getPartialTick();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poses = event.getPoseStack();
        EntityRenderDispatcher dispatcher = mc.m_91290_();

        // Request the outline pass for this frame.
        OutlineEffectSupport.request();
        OutlineBufferSource outline = mc.m_91269_().m_110109_();

        // Buckets are drawn in this order. An id held in more than one set is drawn once per set,
        // with elite last.
        drawFor(ClientDarkSight.hostile(),  COLOR_HOSTILE,  level, mc, partialTick, camera, poses, dispatcher, outline);
        drawFor(ClientDarkSight.passive(),  COLOR_PASSIVE,  level, mc, partialTick, camera, poses, dispatcher, outline);
        drawFor(ClientDarkSight.players(),  COLOR_PLAYER,   level, mc, partialTick, camera, poses, dispatcher, outline);
        drawFor(ClientDarkSight.elite(),    COLOR_ELITE,    level, mc, partialTick, camera, poses, dispatcher, outline);
    }

    private static void drawFor(
        Set<Integer> ids, int[] rgba,
        ClientLevel level, Minecraft mc,
        float partialTick,
        Vec3 camera, PoseStack poses,
        EntityRenderDispatcher dispatcher,
        OutlineBufferSource outline
    ) {
        if (ids.isEmpty()) return;
        // One colour for the whole bucket, taken from the arrays above in R, G, B, A order.
        outline.m_109929_(rgba[0], rgba[1], rgba[2], rgba[3]);
        // Stays false when every id is skipped, so an all-missing bucket causes no flush.
        boolean drewAny = false;
        for (int id : ids) {
            Entity e = level.m_6815_(id);
            // Ids with no loaded entity, or a dead one, are skipped silently.
            if (e == null || !e.m_6084_()) continue;
            // Skip the local player body — third-person rendering would otherwise show an
            // outline of yourself, which is just noise.
            if (e == mc.f_91074_) continue;

            // Interpolated, camera-relative position of the entity.
            double x = Mth.m_14139_(partialTick, e.f_19790_, e.m_20185_()) - camera.f_82479_;
            double y = Mth.m_14139_(partialTick, e.f_19791_, e.m_20186_()) - camera.f_82480_;
            double z = Mth.m_14139_(partialTick, e.f_19792_, e.m_20189_()) - camera.f_82481_;
            float yRot = Mth.m_14179_(partialTick, e.f_19859_, e.m_146908_());
            int light = dispatcher.m_114394_(e, partialTick);
            // Push and pop keep one entity's transforms from carrying into the next.
            poses.m_85836_();
            dispatcher.m_114384_(e, x, y, z, yRot, partialTick, poses, outline, light);
            poses.m_85849_();
            drewAny = true;
        }
        // Flush after each bucket so its colour is drawn before the next bucket sets another one.
        if (drewAny) outline.m_109928_();
    }
}
