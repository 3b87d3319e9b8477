/* Stand-in for the game's block (Minecraft is not served here): whether it collides, its map colour, fluid and tags. */
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/**
 * Collision, colour, fluid and tags are fixed per block here; the game takes tags from data packs.
 */
public class Block {
    private final boolean collides;
    private final MapColor mapColor;
    private final FluidState fluid;
    private final Set<TagKey> tags;
    private final BlockState defaultState = new BlockState(this);

    public Block(boolean collides, MapColor mapColor, FluidState fluid, TagKey... tags) {
        this.collides = collides;
        this.mapColor = mapColor;
        this.fluid = fluid;
        this.tags = Set.of(tags);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public boolean collides() { return collides; }
    public MapColor mapColor() { return mapColor; }
    public FluidState fluid() { return fluid; }
    public boolean hasTag(TagKey tag) { return tags.contains(tag); }
}
