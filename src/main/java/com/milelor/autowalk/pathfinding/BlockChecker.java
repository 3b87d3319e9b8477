/*
 * Static block queries the pathfinder uses to decide where a player can stand and how much a step
 * costs. Walkability rests on collision shapes: a cell is passable when its collision shape at
 * that position is empty. A standing spot needs a colliding block below and passable cells for
 * feet and head. The cost helpers return additive penalties for hazards, nearby drops and trees.
 * The BlockState overloads let callers reuse states they have already fetched.
 */
package com.milelor.autowalk.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Utility class for checking Minecraft block properties relevant to pathfinding.
 */
public final class BlockChecker {

    private BlockChecker() {}

    /**
     * Check if a position contains a passable block (no collision with vanilla CollisionContext).
     * This accounts for partial blocks (carpets, snow layers, slabs, trapdoors, etc.)
     * The collision shape is evaluated at the given position, so irregular bounding
     * boxes (e.g. trapdoors in non-default states) are handled correctly.
     */
    public static boolean isPassable(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Passing level and pos lets state-dependent shapes resolve. Air and fluids have empty
        // collision shapes, so water and lava count as passable here.
        return state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Check if a position contains a solid block (blocks movement).
     */
    public static boolean hasCollision(Level level, BlockPos pos) {
        return !isPassable(level, pos);
    }

    /**
     * Helper variants accepting pre-fetched BlockState to save lookups.
     */
    public static boolean isPassable(BlockState state, Level level, BlockPos pos) {
        return state.getCollisionShape(level, pos).isEmpty();
    }

    public static boolean hasCollision(BlockState state, Level level, BlockPos pos) {
        // Exact inverse of the state-based isPassable, kept separate so callers can read either
        // sense without negating.
        return !state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Check if a position has enough clearance for the player to stand (2 blocks tall).
     * Both the feet position and the position above must be passable.
     */
    public static boolean hasClearance(Level level, BlockPos feetPos) {
        // Checks the feet cell and the cell above it, covering a player two blocks tall.
        return isPassable(level, feetPos) && isPassable(level, feetPos.above());
    }

    /**
     * Helper variant with pre-fetched states.
     */
    public static boolean hasClearance(BlockState feetState, BlockState headState, Level level, BlockPos feetPos) {
        return isPassable(feetState, level, feetPos) && isPassable(headState, level, feetPos.above());
    }

    /**
     * Check if the player can stand on the position (solid ground below + clearance).
     */
    public static boolean isStandable(Level level, BlockPos feetPos) {
        // The ground check runs first, so the clearance lookups are skipped when there is nothing
        // to stand on.
        return hasCollision(level, feetPos.below()) && hasClearance(level, feetPos);
    }

    /**
     * Helper variant with pre-fetched states.
     */
    public static boolean isStandable(BlockState belowState, BlockState feetState, BlockState headState, Level level, BlockPos feetPos) {
        return hasCollision(belowState, level, feetPos.below()) && hasClearance(feetState, headState, level, feetPos);
    }

    /**
     * Detect narrow gaps / boxed-in pockets.
     * Returns true if 3 or more cardinal neighbors (at body height) are blocked.
     */
    public static boolean isTightGap(Level level, BlockPos feetPos) {
        // A neighbour counts once if either its feet cell or its head cell collides. Example:
        // walls north, east and west with south open gives 3, so this returns true; a one-wide
        // corridor gives 2 and returns false.
        int blockedCount = 0;
        BlockPos[] neighbors = {
                feetPos.north(), feetPos.south(), feetPos.east(), feetPos.west()
        };
        for (BlockPos n : neighbors) {
            if (hasCollision(level, n) || hasCollision(level, n.above())) {
                blockedCount++;
            }
        }
        return blockedCount >= 3;
    }

    /**
     * Get the drop depth below a position (number of passable blocks below, up to 10).
     */
    public static int getDropDepth(Level level, BlockPos pos) {
        // With the default cap, any drop of 10 or more reads as 10.
        return getDropDepth(level, pos, 10);
    }

    /**
     * Get the drop depth below a position, scanning at most maxDepth blocks.
     */
    public static int getDropDepth(Level level, BlockPos pos, int maxDepth) {
        int depth = 0;
        BlockPos checkPos = pos.below();
        // Counts consecutive non-colliding cells starting one below pos. Example: air at y-1 and
        // y-2 with stone at y-3 gives 2; a maxDepth of zero or less gives 0.
        for (int i = 0; i < maxDepth && !hasCollision(level, checkPos); i++) {
            depth++;
            checkPos = checkPos.below();
        }
        return depth;
    }

    /**
     * Count nearby drops — returns an additive cost penalty for proximity to drops.
     */
    public static double getDropProximityCost(Level level, BlockPos feetPos) {
        double cost = 0;
        BlockPos[] neighbors = {
                feetPos.north(), feetPos.south(), feetPos.east(), feetPos.west()
        };
        for (BlockPos n : neighbors) {
            // The depth is measured below the neighbour at feet level, so a neighbour with ground
            // directly under it gives 0, and a neighbour that is itself a wall also gives 0 unless
            // the cell under it is passable.
            int drop = getDropDepth(level, n);
            if (drop >= 6) {
                // Each neighbour adds its own penalty. Example: drops of 7 and 4 on two sides give
                // 100 + 30 = 130; drops of 3 or less add nothing.
                cost += 100.0; // strongly avoid neighbors with deadly drops
            } else if (drop >= 4) {
                cost += 30.0;  // moderately avoid neighbors with long drops
            }
        }
        return cost;
    }

    /**
     * Additive cost for hazardous blocks at the feet position and the block below it.
     */
    public static double getHazardCost(Level level, BlockPos feetPos) {
        double cost = 0;
        BlockPos[] checkPositions = {
                feetPos, feetPos.below()
        };
        for (BlockPos p : checkPositions) {
            // Both the feet cell and the block below are checked and summed. Example: fire at the
            // feet above a magma block gives 200 + 50 = 250.
            BlockState state = level.getBlockState(p);
            Block block = state.getBlock();
            if (block == Blocks.LAVA) {
                cost += 500.0;
            } else if (block == Blocks.FIRE || block == Blocks.SOUL_FIRE) {
                cost += 200.0;
            } else if (block == Blocks.CACTUS) {
                cost += 100.0;
            } else if (block == Blocks.SWEET_BERRY_BUSH) {
                cost += 20.0;
            } else if (block == Blocks.MAGMA_BLOCK) {
                cost += 50.0;
            } else if (block == Blocks.WITHER_ROSE) {
                cost += 100.0;
            } else if (block == Blocks.POWDER_SNOW) {
                cost += 30.0;
            } else if (block == Blocks.CAMPFIRE || block == Blocks.SOUL_CAMPFIRE) {
                cost += 50.0;
            }
        }
        return cost;
    }

    /**
     * Count leaves/logs around a position (tree avoidance cost).
     */
    public static double getTreeCost(Level level, BlockPos feetPos) {
        double cost = 0;
        // Scans the 3×3×3 cube centred on the feet cell, including that cell and the row below.
        // Every cell adds at most 5, so the total ranges from 0 to 135.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos check = feetPos.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(check);
                    if (state.is(BlockTags.LEAVES)) {
                        cost += 3.0;
                    } else if (state.is(BlockTags.LOGS)) {
                        cost += 5.0; // heavily avoid logs
                    }
                }
            }
        }
        return cost;
    }

    /**
     * Check if a position is in water.
     */
    public static boolean isInWater(Level level, BlockPos pos) {
        // Compares the block itself, so only the water block counts and other blocks that hold
        // water do not.
        return level.getBlockState(pos).getBlock() == Blocks.WATER;
    }

    /**
     * Check if a position is climbable (ladder, vine, scaffolding).
     */
    public static boolean isClimbable(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.is(BlockTags.CLIMBABLE);
    }

    /**
     * Find the surface Y for a given XZ position (scans down from max height).
     * Returns the Y of the first standing position found, or a sensible default.
     */
    public static int findSurfaceY(Level level, int x, int z) {
        // Scanning downward from the top means the first match is the highest standing spot. The
        // loop stops at minY + 1, so the block below never falls under the world floor.
        for (int y = level.getMaxY(); y >= level.getMinY() + 1; y--) {
            BlockPos feet = new BlockPos(x, y, z);
            if (hasCollision(level, feet.below()) && hasClearance(level, feet)) {
                return y;
            }
        }
        // Returned when the column has no standing spot at all, for example an empty column with
        // nothing solid.
        return 64; // fallback
    }
}
