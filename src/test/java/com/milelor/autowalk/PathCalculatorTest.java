/*
 * Tests PathCalculator.findPathAsync directly on small flat worlds from TestGame.flat, starting
 * every search at 0,64,0 with no blacklisted positions and waiting for each result with join. It
 * checks that lava is impassable and magma is stepped around, and that paths take one-block steps
 * without cutting diagonal corners. It also checks partial paths to the nearest loaded point, an
 * empty result when the start is boxed in, block reads made only on the calling thread, and
 * avoidance of hostile mobs but not calm ones. The game is started once for the whole class
 * because the search uses the game's executor.
 */
package com.milelor.autowalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milelor.autowalk.pathfinding.BlockChecker;
import com.milelor.autowalk.pathfinding.PathCalculator;

import host.Host;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PathCalculatorTest {
    private static final BlockPos START = new BlockPos(0, 64, 0);

    @BeforeAll
    static void start() throws Exception {
        TestGame.start("fabric"); // the search runs on the game's executor
    }

    private static List<BlockPos> path(Level level, BlockPos goal) {
        // Passes an empty blacklist; join blocks the test thread until the search's future
        // completes.
        return PathCalculator.findPathAsync(level, START, goal, Set.of()).join();
    }

    private static double closest(List<BlockPos> path, int x, int z) {
        // Horizontal distance from x,z to the nearest path block, ignoring y; orElseThrow fails on
        // an empty path.
        return path.stream().mapToDouble(p -> Math.hypot(p.getX() - x, p.getZ() - z)).min().orElseThrow();
    }

    @Test
    void neverStepsOnLavaAndGoesAroundCostlyHazards() {
        Level level = TestGame.flat(16, 63);
        // Lava across the full width from z 3 to 5 leaves no way to z 14, so the path stops at the
        // last safe block, z 2.
        Host.fill(level, Blocks.LAVA, -16, 63, 3, 15, 63, 5); // across the whole world
        List<BlockPos> path = path(level, new BlockPos(0, 64, 14));
        assertEquals(new BlockPos(0, 64, 2), path.get(path.size() - 1));

        level = TestGame.flat(16, 63);
        // A single magma block on the straight line at 0,10: the goal is still reached, but that
        // block is left out of the path.
        Host.fill(level, Blocks.MAGMA_BLOCK, 0, 63, 10, 0, 63, 10);
        BlockPos goal = new BlockPos(0, 64, 14);
        path = path(level, goal);
        assertEquals(goal, path.get(path.size() - 1));
        assertFalse(path.contains(new BlockPos(0, 64, 10)));
    }

    @Test
    void stepsUpAndDownOneBlockWithoutCuttingCorners() {
        Level level = TestGame.flat(16, 63);
        // A stone ridge at y 64 from x 3 to 5 forces the path up to y 65 and back down to reach
        // 9,64,3.
        Host.fill(level, Blocks.STONE, 3, 64, -16, 5, 64, 15);
        Host.fill(level, Blocks.STONE, 7, 64, 1, 7, 65, 1); // a pillar beside the diagonal way
        BlockPos goal = new BlockPos(9, 64, 3);
        List<BlockPos> path = path(level, goal);

        assertEquals(goal, path.get(path.size() - 1));
        assertTrue(path.stream().anyMatch(p -> p.getY() == 65));
        // Each step may change y by at most 1, and a diagonal step needs both orthogonal
        // neighbours clear by BlockChecker.hasClearance, so the pillar at 7,1 cannot be clipped.
        for (int i = 1; i < path.size(); i++) {
            BlockPos from = path.get(i - 1), to = path.get(i);
            assertTrue(Math.abs(to.getY() - from.getY()) <= 1);
            int dx = to.getX() - from.getX(), dz = to.getZ() - from.getZ();
            if (dx != 0 && dz != 0) {
                assertTrue(BlockChecker.hasClearance(level, from.offset(dx, 0, 0))
                        && BlockChecker.hasClearance(level, from.offset(0, 0, dz)), "cuts a corner: " + from + " -> " + to);
            }
        }
    }

    @Test
    void unreachableGoalGivesPartialPathAndBoxedInStartGivesNone() {
        Level level = TestGame.flat(16, 63);
        // With half 16 the ground ends at z 15, so the partial path runs from START to 0,64,15,
        // the loaded block nearest the goal.
        BlockPos goal = new BlockPos(0, 64, 40); // beyond the loaded chunks
        List<BlockPos> partial = path(level, goal);
        assertEquals(START, partial.get(0));
        assertEquals(new BlockPos(0, 64, 15), partial.get(partial.size() - 1));

        // Stone two high over the 3x3 square around the start, then the start column is cleared
        // again, leaves no walkable neighbour and so an empty path.
        Host.fill(level, Blocks.STONE, -1, 64, -1, 1, 65, 1);
        level.setBlock(START, Blocks.AIR.defaultBlockState());
        level.setBlock(START.above(), Blocks.AIR.defaultBlockState());
        assertTrue(path(level, goal).isEmpty());
    }

    @Test
    void readsTheWorldOnlyOnTheGameThread() {
        Set<Thread> readers = ConcurrentHashMap.newKeySet();
        // Records each thread that reads a block state; only the test thread may appear, so
        // although the search is asynchronous every block read happened on the thread that called
        // it.
        Level level = new Level() {
            @Override
            public BlockState getBlockState(BlockPos pos) {
                readers.add(Thread.currentThread());
                return super.getBlockState(pos);
            }
        };
        Host.fill(level, Blocks.GRASS_BLOCK, -16, 63, -16, 15, 63, 15);
        assertFalse(path(level, new BlockPos(0, 64, 10)).isEmpty());
        assertEquals(Set.of(Thread.currentThread()), readers);
    }

    @Test
    void keepsAwayFromHostileMobsOnly() {
        BlockPos goal = new BlockPos(0, 64, 24);
        List<BlockPos> free = path(TestGame.flat(32, 63), goal);
        // With no mobs, the path runs straight through 0,12, at distance 0.
        assertEquals(0.0, closest(free, 0, 12));

        // Spider is in both lists and counts as hostile only when a stone roof at y 66 darkens its
        // spot; ZombifiedPiglin and EnderMan get true in the hostile list and false in the calm
        // list.
        List<Supplier<Entity>> hostile = List.of(Zombie::new, () -> new ZombifiedPiglin(true), () -> new EnderMan(true), Spider::new);
        List<Supplier<Entity>> calm = List.of(Spider::new, () -> new ZombifiedPiglin(false), () -> new EnderMan(false));
        // An index below hostile.size picks from hostile, and the rest map to calm by subtracting;
        // 4 plus 3 makes 7 runs, each on a fresh world with the mob at 0.5,64,12.5.
        for (int i = 0; i < hostile.size() + calm.size(); i++) {
            boolean isHostile = i < hostile.size();
            Entity mob = (isHostile ? hostile.get(i) : calm.get(i - hostile.size())).get();
            Level level = TestGame.flat(32, 63);
            mob.setPos(0.5, 64, 12.5);
            level.addEntity(mob);
            if (mob instanceof Spider && isHostile) Host.fill(level, Blocks.STONE, -1, 66, 11, 1, 66, 13); // in the dark
            List<BlockPos> path = path(level, goal);
            if (isHostile) {
                // A hostile mob must push the path more than 8 blocks from 0,12; a calm one must
                // leave it identical to the mob-free path.
                assertTrue(closest(path, 0, 12) > 8, mob.getClass().getSimpleName() + " not avoided");
            } else {
                assertEquals(free, path, mob.getClass().getSimpleName() + " avoided");
            }
        }
    }
}
