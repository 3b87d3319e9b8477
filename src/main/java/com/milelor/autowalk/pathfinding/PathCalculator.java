/*
 * Finds a walking route between two block positions with A*. Each step's cost adds penalties for
 * hazards, nearby drops and tree blocks, and the sum is then scaled by mob-avoidance zones.
 * findPathAsync builds the mob zones on the caller's thread and runs findPath as a game-thread
 * task. findPath pops the lowest-f node, and expandNeighbors feeds up to sixteen candidate moves
 * through tryNeighbor, which filters and prices them. Block states are read once per search into a
 * position-keyed cache shared by all cost helpers. If the goal is not reached within the iteration
 * cap, the route to the node with the smallest heuristic is returned.
 */
package com.milelor.autowalk.pathfinding;

import com.milelor.autowalk.AutoWalkConstants;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A* pathfinder with an octile-distance heuristic, diagonal movement, hazard avoidance,
 * drop-proximity penalties, mob avoidance, tree detection, and async calculation.
 */
public final class PathCalculator {

    /**
     * Caps the number of polled nodes per search; when it is hit, the search falls back to the
     * partial path toward the closest node found.
     */
    private static final int MAX_ITERATIONS = 60_000;
    /**
     * Holds the (x, z) offsets for the four horizontal neighbors; they are also reused with y of
     * +1 and -1 for step-up and step-down moves.
     */
    private static final int[][] CARDINAL = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
    private static final int[][] DIAGONAL = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};

    private static final double COST_CARDINAL = 1.0;
    /**
     * Approximates the square root of two, so a diagonal step costs its Euclidean length.
     */
    private static final double COST_DIAGONAL = 1.414;
    /**
     * Base costs for one-block climbs and drops; tryNeighbor adds the hazard, drop and tree terms
     * and applies the mob multiplier on top.
     */
    private static final double COST_ASCEND = 1.4;
    private static final double COST_DESCEND = 1.5;

    private PathCalculator() {}

    /**
     * Async entry point — builds mob avoidance zones on the calling thread, then runs A* as a task on the game thread.
     */
    public static CompletableFuture<List<BlockPos>> findPathAsync(Level level, BlockPos start, BlockPos goal, Set<BlockPos> blacklist) {
        // Mob avoidance zones are computed on the calling thread, before the search is handed off
        final List<MobAvoidance.AvoidanceZone> mobZones = MobAvoidance.createAvoidanceZones(level, start);
        // findPath only ever returns a path or an empty list, so the future never completes with
        // null from a normal search.
        return CompletableFuture.supplyAsync(() -> findPath(level, start, goal, blacklist, mobZones), Minecraft.getInstance());
    }

    /**
     * Runs A* with lazy deletion: an improved node is pushed again instead of being reordered, and
     * stale queue entries are discarded when polled. Returns a full path from start to goal, a
     * partial path, or an empty list.
     */
    private static List<BlockPos> findPath(Level level, BlockPos start, BlockPos goal, Set<BlockPos> blacklist, List<MobAvoidance.AvoidanceZone> mobZones) {
        long startTime = System.nanoTime();

        // Caches block states for this search only, keyed by packed position, so it never holds
        // states from earlier searches.
        HashMap<Long, BlockState> stateCache = new HashMap<>(8192);

        PriorityQueue<Node> openQueue = new PriorityQueue<>(Comparator.comparingDouble(n -> n.f));
        // openMap holds the cheapest node known for each open position; it is used to detect stale
        // queue entries and to reject worse candidates in tryNeighbor.
        HashMap<Long, Node> openMap = new HashMap<>(4096);
        HashSet<Long> closed = new HashSet<>(4096);

        Node startNode = new Node(start, 0, heuristic(start, goal), null);
        long startKey = packPos(start);
        openQueue.add(startNode);
        openMap.put(startKey, startNode);

        Node bestNode = startNode;
        double bestH = startNode.h;
        int iterations = 0;

        while (!openQueue.isEmpty() && iterations < MAX_ITERATIONS) {
            iterations++;

            Node current = openQueue.poll();
            long currentKey = packPos(current.pos);

            // A position can sit in the queue several times; only its first pop, the one with the
            // lowest f, is expanded.
            if (closed.contains(currentKey)) continue;
            Node mapped = openMap.get(currentKey);
            // Skips a queue entry that has been superseded by a cheaper node for the same
            // position.
            if (mapped != null && mapped.g < current.g) continue;

            closed.add(currentKey);
            openMap.remove(currentKey);

            // The goal test uses exact block equality, so the search only ends here if the goal is
            // reachable as a standable feet position.
            if (current.pos.equals(goal)) {
                List<BlockPos> path = reconstructPath(current);
                long elapsed = (System.nanoTime() - startTime) / 1_000_000;
                AutoWalkConstants.LOGGER.info("[PathCalculator] Path found: {} nodes, {} iterations, {}ms", path.size(), iterations, elapsed);
                return path;
            }

            // Tracks the expanded node closest to the goal by heuristic alone, for the
            // partial-path fallback.
            if (current.h < bestH) {
                bestH = current.h;
                bestNode = current;
            }

            expandNeighbors(level, current, goal, blacklist, stateCache, openQueue, openMap, closed, mobZones);
        }

        // If the best node is still the start node, the path has one entry and is reported as no
        // path.
        List<BlockPos> partial = reconstructPath(bestNode);
        long elapsed = (System.nanoTime() - startTime) / 1_000_000;
        if (partial.size() <= 1) {
            AutoWalkConstants.LOGGER.warn("[PathCalculator] No path found after {} iterations, {}ms",
                    iterations, elapsed);
            return Collections.emptyList();
        }

        AutoWalkConstants.LOGGER.info("[PathCalculator] Partial path: {} nodes, {} iterations, {}ms (best H={})",
                partial.size(), iterations, elapsed, String.format("%.1f", bestH));
        return partial;
    }

    /**
     * Generates up to 16 moves: 4 cardinal, 4 diagonal, 4 step-up and 4 step-down. All of them go
     * through tryNeighbor for validation and costing.
     */
    private static void expandNeighbors(Level level, Node current, BlockPos goal, Set<BlockPos> blacklist, HashMap<Long, BlockState> stateCache, PriorityQueue<Node> openQueue, HashMap<Long, Node> openMap, HashSet<Long> closed, List<MobAvoidance.AvoidanceZone> mobZones) {
        BlockPos src = current.pos;

        // === CARDINAL neighbors (same Y) ===
        for (int[] dir : CARDINAL) {
            BlockPos dest = src.offset(dir[0], 0, dir[1]);
            tryNeighbor(level, src, dest, COST_CARDINAL, goal, blacklist, stateCache, current, openQueue, openMap, closed, false, mobZones);
        }

        // === DIAGONAL neighbors (same Y, anti-corner-cut) ===
        for (int[] dir : DIAGONAL) {
            BlockPos dest = src.offset(dir[0], 0, dir[1]);
            BlockPos adj1 = src.offset(dir[0], 0, 0);
            BlockPos adj2 = src.offset(0, 0, dir[1]);
            // A diagonal is tried only when both orthogonal cells it passes between have
            // clearance, so the path never cuts a block corner.
            if (hasClearanceCached(level, adj1, stateCache) && hasClearanceCached(level, adj2, stateCache)) {
                tryNeighbor(level, src, dest, COST_DIAGONAL, goal, blacklist, stateCache, current, openQueue, openMap, closed, false, mobZones);
            }
        }

        // === ASCEND neighbors (Y+1) ===
        for (int[] dir : CARDINAL) {
            BlockPos dest = src.offset(dir[0], 1, dir[1]);
            tryNeighbor(level, src, dest, COST_ASCEND, goal, blacklist, stateCache, current, openQueue, openMap, closed, true, mobZones);
        }

        // === DESCEND neighbors (Y-1) ===
        for (int[] dir : CARDINAL) {
            BlockPos dest = src.offset(dir[0], -1, dir[1]);
            tryNeighbor(level, src, dest, COST_DESCEND, goal, blacklist, stateCache, current, openQueue, openMap, closed, false, mobZones);
        }
    }

    /**
     * Rejects moves that are closed, blacklisted, unloaded, unstandable, in a tight gap or next to
     * lava, then records the neighbor if its g beats any open entry. Example: base 1.0, hazard 0,
     * drop 30, tree 6 and mob multiplier 1.5 add (1+0+30+6)*1.5 = 55.5 to current.g.
     */
    private static void tryNeighbor(Level level, BlockPos src, BlockPos dest, double baseCost, BlockPos goal, Set<BlockPos> blacklist, HashMap<Long, BlockState> stateCache, Node current, PriorityQueue<Node> openQueue, HashMap<Long, Node> openMap, HashSet<Long> closed, boolean isAscend, List<MobAvoidance.AvoidanceZone> mobZones) {
        long destKey = packPos(dest);
        if (closed.contains(destKey)) return;
        if (blacklist.contains(dest)) return;
        if (!level.isLoaded(dest)) return;

        if (isAscend) {
            // For a step up, the two blocks above the source's head level must be passable so the
            // jump is not blocked.
            if (!isPassableCached(level, src.above(2), stateCache) || !isPassableCached(level, src.above(3), stateCache)) {
                return;
            }
        }

        BlockState belowState = getCachedState(level, dest.below(), stateCache);
        BlockState feetState = getCachedState(level, dest, stateCache);
        BlockState headState = getCachedState(level, dest.above(), stateCache);
        if (!BlockChecker.isStandable(belowState, feetState, headState, level, dest)) return;
        if (isTightGapCached(level, dest, stateCache)) return;

        double hazardCost = getHazardCostCached(level, dest, stateCache);
        // Lava at feet or below adds 500, so any move onto or into lava is dropped. Smaller
        // hazards stay allowed but costly; for example, fire at feet over magma gives 250.
        if (hazardCost >= 500.0) return;

        double dropCost = getDropProximityCostCached(level, dest, stateCache);
        double treeCost = getTreeCostCached(level, dest, stateCache);
        double mobMultiplier = MobAvoidance.getCombinedMultiplier(mobZones, dest.getX(), dest.getY(), dest.getZ());
        double totalCost = (baseCost + hazardCost + dropCost + treeCost) * mobMultiplier;

        double tentativeG = current.g + totalCost;
        double h = heuristic(dest, goal);

        Node existing = openMap.get(destKey);
        // Keeps the existing open node when it is at least as cheap. Otherwise the new node is
        // pushed, and the older one becomes a stale queue entry.
        if (existing != null && existing.g <= tentativeG) return;

        Node neighbor = new Node(dest, tentativeG, h, current);
        openQueue.add(neighbor);
        openMap.put(destKey, neighbor);
    }

    /**
     * Reads each position from the level at most once per search, so a position's state stays
     * fixed for the rest of the search.
     */
    private static BlockState getCachedState(Level level, BlockPos pos, HashMap<Long, BlockState> cache) {
        long key = packPos(pos);
        BlockState state = cache.get(key);
        if (state == null) {
            state = level.getBlockState(pos);
            cache.put(key, state);
        }
        return state;
    }

    private static boolean isPassableCached(Level level, BlockPos pos, HashMap<Long, BlockState> cache) {
        BlockState state = getCachedState(level, pos, cache);
        return BlockChecker.isPassable(state, level, pos);
    }

    private static boolean hasClearanceCached(Level level, BlockPos pos, HashMap<Long, BlockState> cache) {
        BlockState feet = getCachedState(level, pos, cache);
        BlockState head = getCachedState(level, pos.above(), cache);
        return BlockChecker.hasClearance(feet, head, level, pos);
    }

    /**
     * Treats the destination as a tight gap when at least three of its four horizontal neighbors
     * have a colliding block at feet or head height, leaving at most one open side.
     */
    private static boolean isTightGapCached(Level level, BlockPos feetPos, HashMap<Long, BlockState> cache) {
        int blockedCount = 0;
        for (int[] d : CARDINAL) {
            BlockPos neighbor = feetPos.offset(d[0], 0, d[1]);
            BlockState feetState = getCachedState(level, neighbor, cache);
            BlockState headState = getCachedState(level, neighbor.above(), cache);
            if (BlockChecker.hasCollision(feetState, level, neighbor)
                    || BlockChecker.hasCollision(headState, level, neighbor.above())) {
                blockedCount++;
            }
        }
        return blockedCount >= 3;
    }

    /**
     * Sums penalties for the feet block and the block below. The two are scored independently, so
     * a hazard found in both positions counts twice.
     */
    private static double getHazardCostCached(Level level, BlockPos feetPos, HashMap<Long, BlockState> cache) {
        double cost = 0;
        BlockPos[] positions = {feetPos, feetPos.below()};
        for (BlockPos pos : positions) {
            BlockState state = getCachedState(level, pos, cache);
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
     * For each horizontal neighbor, counts non-colliding blocks straight down from below that
     * neighbor, up to 10. A fall of 4 or 5 adds 30, and 6 or more adds 100; for example, one side
     * with 7 open blocks and another with 4 gives 130.
     */
    private static double getDropProximityCostCached(Level level, BlockPos feetPos, HashMap<Long, BlockState> cache) {
        double cost = 0;
        for (int[] d : CARDINAL) {
            BlockPos neighbor = feetPos.offset(d[0], 0, d[1]);
            int drop = 0;
            BlockPos check = neighbor.below();
            for (int i = 0; i < 10; i++) {
                BlockState state = getCachedState(level, check, cache);
                if (BlockChecker.hasCollision(state, level, check)) break;
                drop++;
                check = check.below();
            }
            if (drop >= 6) cost += 100.0;
            else if (drop >= 4) cost += 30.0;
        }
        return cost;
    }

    /**
     * Scans the 3x3x3 cube around the feet position, including the position itself, adding 3 per
     * leaves block and 5 per log.
     */
    private static double getTreeCostCached(Level level, BlockPos feetPos, HashMap<Long, BlockState> cache) {
        double cost = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos check = feetPos.offset(dx, dy, dz);
                    BlockState state = getCachedState(level, check, cache);
                    if (state.is(BlockTags.LEAVES)) cost += 3.0;
                    else if (state.is(BlockTags.LOGS)) cost += 5.0;
                }
            }
        }
        return cost;
    }

    /**
     * Returns the octile distance in the horizontal plane plus the raw vertical difference.
     * Example: dx=3, dz=5, dy=2 gives 5 + 0.414*3 + 2 = 8.242.
     */
    private static double heuristic(BlockPos a, BlockPos b) {
        int dx = Math.abs(a.getX() - b.getX());
        int dy = Math.abs(a.getY() - b.getY());
        int dz = Math.abs(a.getZ() - b.getZ());
        int minXZ = Math.min(dx, dz);
        int maxXZ = Math.max(dx, dz);
        return maxXZ + 0.414 * minXZ + dy;
    }

    private static long packPos(BlockPos pos) {
        return pos.asLong();
    }

    /**
     * Follows parent links back to the start node, so the list begins with the start position and
     * ends at the given node.
     */
    private static List<BlockPos> reconstructPath(Node endNode) {
        LinkedList<BlockPos> path = new LinkedList<>();
        Node current = endNode;
        while (current != null) {
            path.addFirst(current.pos);
            current = current.parent;
        }
        return path;
    }

    /**
     * Immutable search node. Because f is fixed at construction, a better route to the same
     * position creates a new Node instead of updating this one.
     */
    private static final class Node {
        final BlockPos pos;
        final double g;
        final double h;
        final double f;
        final Node parent;

        Node(BlockPos pos, double g, double h, Node parent) {
            this.pos = pos;
            this.g = g;
            this.h = h;
            this.f = g + h;
            this.parent = parent;
        }
    }
}
