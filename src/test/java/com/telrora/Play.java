package com.telrora;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrora.adapt.AdaptationManager;
import com.telrora.adapt.Track;
import com.telrora.handler.WheelHandler;
import com.telrora.registry.ModItems;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import standin.Host;

/** Setup steps the test classes share: what the player does as the game has him do it, and the world they need. */
final class Play {
    private Play() {}

    /** The player puts one wheel item in his main hand and uses it, as the game gives the wheel; returns that stack. */
    static ItemStack takeWheel(ServerPlayer p) {
        ItemStack stack = new ItemStack(ModItems.TELRORA_WHEEL.get());
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        p.standInUseItem(InteractionHand.MAIN_HAND);
        return stack;
    }

    /** Takes the wheel, checks he wears it, and clears the ceremony's effects (its darkness would be adapted to). */
    static ServerPlayer wheelHolderWithoutEffects(Host host) {
        ServerPlayer p = host.player();
        takeWheel(p);
        assertTrue(WheelHandler.hasWheel(p));
        p.m_21219_();
        return p;
    }

    /** Stone at y 63 from {@code fromX} to {@code toX} and {@code fromZ} to {@code toZ}, both ends included. */
    static void stoneFloor(ServerLevel level, int fromX, int toX, int fromZ, int toZ) {
        for (int x = fromX; x <= toX; x++)
            for (int z = fromZ; z <= toZ; z++) level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
    }

    /** A fresh server, a stone square reaching {@code half} blocks from 0, 0 at y 63, the wheel taken if asked, 3 ticks, messages dropped. */
    static Host startOnStoneSquare(String name, int half, boolean wheel) {
        Host host = Host.start(name);
        ServerPlayer p = host.player();
        stoneFloor(p.m_284548_(), -half, half, -half, half);
        if (wheel) takeWheel(p);
        host.tick(3);
        host.takeMessages();
        return host;
    }

    /** Spawns {@code type} {@code dx}, {@code dz} from the player with moveTo (rotation 0 and old position set too). */
    static <T extends Entity> T spawnBeside(EntityType<T> type, ServerPlayer p, double dx, double dz) {
        T e = type.m_20615_(p.m_9236_());
        e.m_7678_(p.m_20185_() + dx, p.m_20186_(), p.m_20189_() + dz, 0, 0);
        p.m_9236_().m_7967_(e);
        return e;
    }

    static Zombie zombieBeside(ServerPlayer p, double dx, double dz) {
        return spawnBeside(EntityType.f_20501_, p, dx, dz);
    }

    /** Spawns a zombie in the player's level at x, y, z with setPos only (no old position, no rotation). */
    static Zombie zombieAt(ServerPlayer p, double x, double y, double z) {
        Zombie zombie = new Zombie(EntityType.f_20501_, p.m_9236_());
        zombie.m_6034_(x, y, z);
        p.m_9236_().m_7967_(zombie);
        return zombie;
    }

    static float progress(ServerPlayer p, Track track, String key) {
        return AdaptationManager.data(p).get(track, key);
    }

    static boolean said(List<String> messages, String text) {
        return messages.stream().anyMatch(m -> m.contains(text));
    }

    /** The key held for {@code ticks} client ticks, then released and one more tick. */
    static void holdKey(Host host, KeyMapping key, int ticks) {
        key.standInPress();
        host.tick(ticks);
        key.standInRelease();
        host.tick(1);
    }

    /** Sneak pressed twice, {@code gap} ticks between the presses. */
    static void doubleTapSneak(Host host, int gap) {
        ServerPlayer p = host.player();
        p.m_20260_(true);
        host.tick(1);
        p.m_20260_(false);
        host.tick(gap - 1);
        p.m_20260_(true);
        host.tick(1);
        p.m_20260_(false);
        host.tick(1);
    }
}
