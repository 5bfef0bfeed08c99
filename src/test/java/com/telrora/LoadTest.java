/*
 * Checks that loading the mod registers everything under the telrora namespace: items, entity
 * types, sounds, effects, blocks, particles and damage types resolve, the shadow soldier builds
 * with its own attributes, and the network channel and event subscribers are in place. Two tests
 * also read the mod's sources through the relative path ../src/main/java, so they only pass when
 * the working directory sits one level under the project root. The packet test compares the number
 * of *Packet.java files with the channel's message count, and the subscriber test compares the
 * files that carry @Mod.EventBusSubscriber with the classes the loader wired, then observes one
 * effect for each bus and side.
 */
package com.telrora;

import com.telrora.client.TelroraKeys;
import com.telrora.item.TelroraBladeItem;
import com.telrora.item.TelroraWheelItem;
import com.telrora.registry.ModDamageTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.StandInModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class LoadTest {

    private static ResourceLocation rl(String path) { return new ResourceLocation("telrora", path); }

    private static <V> void resolves(IForgeRegistry<V> registry, String... paths) {
        // Each path must resolve by name, and the value found must map back to the same name,
        // which catches a value registered under another key.
        for (String p : paths) {
            V v = registry.getValue(rl(p));
            assertNotNull(v, registry.getRegistryName() + " lacks telrora:" + p);
            assertEquals(rl(p), registry.getKey(v));
        }
    }

    @Test
    void registriesResolveUnderTelrora() {
        Host host = Host.start("LoadRegs");
        assertInstanceOf(TelroraWheelItem.class, ForgeRegistries.ITEMS.getValue(rl("telrora_wheel")));
        assertInstanceOf(TelroraBladeItem.class, ForgeRegistries.ITEMS.getValue(rl("telrora_blade")));
        resolves(ForgeRegistries.ENTITY_TYPES, "wheel", "slash", "world_slash", "domain_spine", "shadow_soldier");
        resolves(ForgeRegistries.SOUND_EVENTS, "wheel", "slash", "cleave", "shadow_dive", "shadow_rise",
                "shadow_burst", "shadow_totem", "shadow_domain");
        resolves(ForgeRegistries.MOB_EFFECTS, "bleeding", "stun");
        resolves(ForgeRegistries.BLOCKS, "shadow_ink", "domain_wall");
        resolves(ForgeRegistries.PARTICLE_TYPES, "shadow_ripple", "shadow_splat", "shadow_falling_ink",
                "shadow_droplet", "shadow_splash");

        @SuppressWarnings("unchecked")
        EntityType<? extends LivingEntity> soldierType =
                (EntityType<? extends LivingEntity>) ForgeRegistries.ENTITY_TYPES.getValue(rl("shadow_soldier"));
        LivingEntity soldier = soldierType.m_20615_(host.player().m_284548_());
        // Forty is the soldier's own maximum health, not a default value shared with other entity
        // types.
        assertEquals(40.0f, soldier.m_21233_(), "shadow soldier built with its own attributes");

        // Damage types come from the level's registry access, not from a Forge registry, so they
        // are looked up there.
        var damageTypes = host.player().m_9236_().m_9598_().m_175515_(Registries.f_268580_);
        for (String p : List.of("counter", "spell", "true_damage", "bleed", "lightning"))
            assertTrue(damageTypes.m_203636_(ResourceKey.m_135785_(Registries.f_268580_, rl(p))).isPresent(),
                    "damage type telrora:" + p);
        assertTrue(ModDamageTypes.isOwned(ModDamageTypes.spell(host.player())), "the mod's sources are its own");
    }

    @Test
    void channelCarriesAllPackets() throws IOException {
        Host.start("LoadNet");
        SimpleChannel channel = NetworkRegistry.standInChannel(rl("main"));
        assertNotNull(channel, "channel telrora:main");
        assertEquals("11", channel.standInVersion());
        long packetClasses;
        // Every *Packet.java file in the network package counts, so adding one means registering
        // it on the channel and raising both constants of 28.
        try (Stream<Path> files = Files.list(Path.of("../src/main/java/com/telrora/network"))) {
            packetClasses = files.filter(f -> f.toString().endsWith("Packet.java")).count();
        }
        assertEquals(28, packetClasses);
        assertEquals(28, channel.standInMessageCount());
    }

    /** Every annotated class is wired; one observed effect per bus and side. */
    @Test
    void subscribersAreOnTheirBuses() throws IOException {
        Host host = Host.start("LoadBus");
        Set<String> annotated;
        try (Stream<Path> files = Files.walk(Path.of("../src/main/java/com/telrora"))) {
            // Files.readString throws a checked IOException, which a lambda in a stream cannot
            // throw, so it is wrapped.
            annotated = files.filter(f -> f.toString().endsWith(".java")).filter(f -> {
                try { return Files.readString(f).contains("@Mod.EventBusSubscriber"); }
                catch (IOException e) { throw new RuntimeException(e); }
            }).map(f -> f.getFileName().toString().replace(".java", "")).collect(Collectors.toSet());
        }
        // Removes the package and any nested-class part, so for example
        // com.telrora.client.TelroraKeys$Sub becomes TelroraKeys, the name of its source file.
        Set<String> found = StandInModLoader.subscribers().stream()
                .map(c -> c.getName().replaceFirst(".*\\.", "").replaceFirst("\\$.*", ""))
                .collect(Collectors.toSet());
        // Both sides are sets, so a file with several subscriber classes counts once, and a name
        // on only one side fails the test.
        assertEquals(annotated, found);
        for (Class<?> c : StandInModLoader.subscribers())
            assertEquals("telrora", c.getAnnotation(Mod.EventBusSubscriber.class).modid(), c.getName());

        // FORGE bus, server: TelroraCommand
        assertNotNull(host.server().m_129892_().m_82094_().getRoot().getChild("telrora"));
        // MOD bus, client: TelroraKeys and TelroraClientEvents
        assertTrue(RegisterKeyMappingsEvent.standInMappings().contains(TelroraKeys.PANEL));
        assertTrue(EntityRenderersEvent.RegisterRenderers.standInProviders()
                .containsKey(ForgeRegistries.ENTITY_TYPES.getValue(rl("wheel"))));
        // FORGE bus, client: WheelFlyClient warns a wheel-less player pressing the fly key
        TelroraKeys.FLY.standInPress();
        host.tick(1);
        TelroraKeys.FLY.standInRelease();
        assertTrue(host.client().f_91074_.standInMessages().stream().map(Component::getString)
                .anyMatch("You need the wheel to fly."::equals));
    }
}
