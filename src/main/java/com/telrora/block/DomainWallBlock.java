package com.telrora.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The Domain wall: a plain solid block with no behaviour of its own.
 */
public class DomainWallBlock extends Block {
    /**
     * Takes all its behaviour from the properties it is registered with.
     */
    public DomainWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
