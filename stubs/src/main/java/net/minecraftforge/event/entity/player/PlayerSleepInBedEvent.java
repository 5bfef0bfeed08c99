// Stand-in of Forge 47 (not Forge): a player tries to sleep.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import java.util.Optional;

/**
 * Has no settable sleep result, unlike Forge.
 */
public class PlayerSleepInBedEvent extends PlayerEvent {
    private final Optional<BlockPos> pos;

    public PlayerSleepInBedEvent(Player player, Optional<BlockPos> pos) {
        super(player);
        this.pos = pos;
    }

    public BlockPos getPos() { return pos.orElse(null); }
    public Optional<BlockPos> getOptionalPos() { return pos; }
}
