/* Stand-in for the game's block state (Minecraft is not served here): one state per block. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Every answer comes from the block alone, and the level and position arguments go unused.
 */
public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public boolean is(TagKey tag) { return block.hasTag(tag); }
    public boolean isAir() { return block == Blocks.AIR; }
    public FluidState getFluidState() { return block.fluid(); }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.collides() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public MapColor getMapColor(Level level, BlockPos pos) {
        return block.mapColor();
    }
}
