/*
 * Checks that each network packet writes itself to a FriendlyByteBuf and reads back an equal
 * value, and that decoders hold their size limits. trip encodes into a fresh buffer, decodes from
 * that same buffer, and fails if any bytes are left unread. same adds an equality check on top of
 * that. MeltPacket is compared through bytes, by its encoding, instead. hudEntries and abilities
 * build numbered lists that serve both the ordinary round trips and the cases exactly at and one
 * past each limit.
 */
package com.telrora;

import com.telrora.network.*;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

class NetworkTest {

    /**
     * The readableBytes check catches a decoder that reads less than encode wrote, even when every
     * field it did read matches.
     */
    static <T> T trip(T packet, BiConsumer<T, FriendlyByteBuf> encode, Function<FriendlyByteBuf, T> decode) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        encode.accept(packet, buf);
        T back = decode.apply(buf);
        assertEquals(0, buf.readableBytes(), packet.getClass().getSimpleName() + " left bytes unread");
        return back;
    }

    /**
     * assertEquals goes through equals, so this suits only packets whose equals compares their
     * fields.
     */
    static <T> void same(T packet, BiConsumer<T, FriendlyByteBuf> encode, Function<FriendlyByteBuf, T> decode) {
        assertEquals(packet, trip(packet, encode, decode));
    }

    /**
     * Drains the whole encoding into an array, so comparing two results compares the long[]
     * contents, whatever MeltPacket's equals does.
     */
    static byte[] bytes(MeltPacket p) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        p.encode(buf);
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    static List<AdaptationHudPacket.Entry> hudEntries(int n) {
        // Entry i gets key "daily:k"+i, i % 3 and i * 7, so n = 3 gives k0 (0, 0), k1 (1, 7) and
        // k2 (2, 14).
        return IntStream.range(0, n).mapToObj(i -> new AdaptationHudPacket.Entry("daily:k" + i, i % 3, i * 7)).toList();
    }

    static List<AdaptationHudPacket.Ability> abilities(int n) {
        // Only index 1 gets true, so a list of two or more holds both boolean values.
        return IntStream.range(0, n).mapToObj(i -> new AdaptationHudPacket.Ability("ab" + i, i == 1)).toList();
    }

    @Test
    void everyPacketSurvivesItsRoundTrip() {
        same(new AbilitySelectPacket(7), AbilitySelectPacket::encode, AbilitySelectPacket::new);
        same(new AbilityCyclePacket(-3), AbilityCyclePacket::encode, AbilityCyclePacket::new);
        same(new BlackFlashPacket(0.65f, 0.12f), BlackFlashPacket::encode, BlackFlashPacket::new);
        same(new BlinkRequestPacket(new Vec3(1.5, -2, 3e6)), BlinkRequestPacket::encode, BlinkRequestPacket::new);
        same(new BlinkStartPacket(new Vec3(-7, 80, 0.25)), BlinkStartPacket::encode, BlinkStartPacket::new);
        same(new CastHoldPacket(false, 0.75f), CastHoldPacket::encode, CastHoldPacket::new);
        same(new EatSpeedPacket(150), EatSpeedPacket::encode, EatSpeedPacket::new);
        same(new GlitchStatePacket(-1f, true, 0.5f), GlitchStatePacket::encode, GlitchStatePacket::new);
        same(new JumpTierPacket(3), JumpTierPacket::encode, JumpTierPacket::new);
        same(new LaunchPacket(0.8f), LaunchPacket::encode, LaunchPacket::new);
        same(new LiquidWalkPacket(3), LiquidWalkPacket::encode, LiquidWalkPacket::new);
        same(new MiningPowerPacket(250), MiningPowerPacket::encode, MiningPowerPacket::new);
        same(new PanelRequestPacket(PanelRequestPacket.ACTION_TOGGLE_ABILITY, "shrine", 1),
                PanelRequestPacket::encode, PanelRequestPacket::new);
        same(new ShadowStatePacket(42, true), ShadowStatePacket::encode, ShadowStatePacket::new);
        same(new SprintGhostPacket(true), SprintGhostPacket::encode, SprintGhostPacket::new);
        same(new DomainSyncPacket(true), DomainSyncPacket::encode, DomainSyncPacket::new);
        same(new DomainChargePacket(true), DomainChargePacket::encode, DomainChargePacket::decode);
        same(new DomainRequestPacket(), DomainRequestPacket::encode, DomainRequestPacket::decode);
        same(new SlashRequestPacket(), SlashRequestPacket::encode, SlashRequestPacket::new);
        same(new CastRequestPacket(), CastRequestPacket::encode, CastRequestPacket::new);
        same(new TimeSlowCastPacket(), TimeSlowCastPacket::encode, TimeSlowCastPacket::new);
        same(new ShadowBoxPacket(), ShadowBoxPacket::encode, ShadowBoxPacket::new);
        same(new WarpFxPacket(1, 2, 3, -4, -5, -6), WarpFxPacket::encode, WarpFxPacket::new);
        // One case carries a random UUID and the other null, so the encoding must round trip a
        // missing UUID as well.
        same(new TimeSlowPacket(true, new Vec3(1, 64, -3), UUID.randomUUID(), "minecraft:the_nether"),
                TimeSlowPacket::encode, TimeSlowPacket::new);
        same(new TimeSlowPacket(false, new Vec3(0, 0, 0), null, "minecraft:overworld"),
                TimeSlowPacket::encode, TimeSlowPacket::new);
        // An empty list between non-empty ones and a value of 300000, well past one byte, test how
        // list lengths and values are framed.
        same(new DarkSightPacket(List.of(1, 2), List.of(), List.of(300000), List.of(4, 5, 6)),
                DarkSightPacket::encode, DarkSightPacket::new);
        same(new AdaptationHudPacket(true, hudEntries(3), 9, true, abilities(2), false),
                AdaptationHudPacket::encode, AdaptationHudPacket::new);
        same(new PanelDataPacket(List.of(new PanelDataPacket.Entry("entity:minecraft:zombie", 1, 1000)), 1,
                        List.of("shrine", "teleport"), 2, true, false, true, false),
                PanelDataPacket::encode, PanelDataPacket::new);
        // 0, -1 and Long.MAX_VALUE cover zero, all bits set and the largest positive long.
        MeltPacket melt = new MeltPacket(new long[]{0L, -1L, Long.MAX_VALUE});
        assertArrayEquals(bytes(melt), bytes(trip(melt, MeltPacket::encode, MeltPacket::new)));
    }

    @Test
    void decodersHoldTheirBounds() {
        // Exactly MAX_ENTRIES zeros must round trip; one more must make trip throw
        // IllegalArgumentException, whether encode or decode raises it.
        long[] full = new long[MeltPacket.MAX_ENTRIES];
        assertArrayEquals(bytes(new MeltPacket(full)), bytes(trip(new MeltPacket(full), MeltPacket::encode, MeltPacket::new)));
        assertThrows(IllegalArgumentException.class,
                () -> trip(new MeltPacket(new long[MeltPacket.MAX_ENTRIES + 1]), MeltPacket::encode, MeltPacket::new));
        // A buffer holding only -1, written through m_130130_, must make the MeltPacket decoder
        // throw IllegalArgumentException.
        FriendlyByteBuf negative = new FriendlyByteBuf();
        negative.m_130130_(-1);
        assertThrows(IllegalArgumentException.class, () -> new MeltPacket(negative));

        // Both HUD lists at their limits pass together; each list one past its own limit fails
        // while the other list is empty, so each bound is tested on its own.
        same(new AdaptationHudPacket(false, hudEntries(AdaptationHudPacket.MAX_ENTRIES), 0, false,
                abilities(AdaptationHudPacket.MAX_ABILITIES), true), AdaptationHudPacket::encode, AdaptationHudPacket::new);
        assertThrows(IllegalArgumentException.class, () -> trip(new AdaptationHudPacket(false,
                hudEntries(AdaptationHudPacket.MAX_ENTRIES + 1), 0, false, List.of(), false),
                AdaptationHudPacket::encode, AdaptationHudPacket::new));
        assertThrows(IllegalArgumentException.class, () -> trip(new AdaptationHudPacket(false, List.of(), 0, false,
                abilities(AdaptationHudPacket.MAX_ABILITIES + 1), false),
                AdaptationHudPacket::encode, AdaptationHudPacket::new));

        // Only the starting capacity is capped: more entries still arrive, a lying count fails on the bytes.
        List<PanelDataPacket.Entry> many = new ArrayList<>();
        for (int i = 0; i < PanelDataPacket.MAX_ENTRIES + 60; i++) many.add(new PanelDataPacket.Entry("k" + i, 2, i));
        same(new PanelDataPacket(many, 0, List.of(), 0, false, false, false, false),
                PanelDataPacket::encode, PanelDataPacket::new);
        // A count of Integer.MAX_VALUE with no entries after it must end in
        // IndexOutOfBoundsException as the buffer runs dry, not in the IllegalArgumentException
        // the other limits use.
        FriendlyByteBuf lying = new FriendlyByteBuf();
        lying.m_130130_(Integer.MAX_VALUE);
        assertThrows(IndexOutOfBoundsException.class, () -> new PanelDataPacket(lying));
    }
}
