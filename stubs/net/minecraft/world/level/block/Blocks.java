/*
 * Stand-in for the game's blocks (Minecraft is not served here): those the mod names and the few a
 * world is built from. Collision as in the game: fluids, fire, plants you walk through and powder
 * snow have none.
 */
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = new Block(false, MapColor.NONE, FluidState.EMPTY);
    public static final Block STONE = solid(MapColor.STONE);
    public static final Block GRASS_BLOCK = solid(MapColor.GRASS);
    public static final Block OAK_LOG = new Block(true, MapColor.WOOD, FluidState.EMPTY, BlockTags.LOGS);
    public static final Block OAK_LEAVES = new Block(true, MapColor.PLANT, FluidState.EMPTY, BlockTags.LEAVES);
    public static final Block WATER = new Block(false, MapColor.WATER, FluidState.WATER);
    public static final Block LAVA = open(MapColor.FIRE);
    public static final Block FIRE = open(MapColor.FIRE);
    public static final Block SOUL_FIRE = open(MapColor.FIRE);
    public static final Block CACTUS = solid(MapColor.PLANT);
    public static final Block SWEET_BERRY_BUSH = open(MapColor.PLANT);
    public static final Block MAGMA_BLOCK = solid(MapColor.FIRE);
    public static final Block WITHER_ROSE = open(MapColor.PLANT);
    public static final Block POWDER_SNOW = open(MapColor.SNOW);
    public static final Block CAMPFIRE = solid(MapColor.WOOD);
    public static final Block SOUL_CAMPFIRE = solid(MapColor.WOOD);

    private Blocks() {}

    private static Block solid(MapColor color) {
        return new Block(true, color, FluidState.EMPTY);
    }

    private static Block open(MapColor color) {
        return new Block(false, color, FluidState.EMPTY);
    }
}
