/*
 * Drives the walking and pathing side of the mod through AutoWalkHandler and the PathfindingSystem
 * singleton. It covers the K toggle, sprint state by hunger, steering along a path over a step,
 * repathing once the goal area appears, blacklisting a stuck area, forced sprint after aiStep and
 * eased camera yaw. Because pf is the one instance the handler also uses, its goal, path and
 * inputs carry over between tests unless cancelled. Every test calls TestGame.start, which cancels
 * first, and the tests that drive pf directly cancel it at the end. Most tests advance with
 * mc.tick and read the player's input state afterwards.
 */
package com.milelor.autowalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.milelor.autowalk.input.AutoWalkHandler;
import com.milelor.autowalk.pathfinding.PathfindingSystem;

import host.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class AutoWalkTest {
    /**
     * The same singleton the handler drives, so reading it here sees the handler's goal, path and
     * input flags.
     */
    private final PathfindingSystem pf = PathfindingSystem.getInstance();

    @Test
    void toggleWalksTowardSavedYawAndStops() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        LocalPlayer player = TestGame.enter(mc, 16);
        // Yaw 90 faces -X, and the saved goal lands 200 blocks along that heading from the
        // player's block 0,64,0, giving -200,64,0.
        player.setYRot(90); // facing -X

        Host.press(mc, InputConstants.KEY_K);
        assertEquals(AutoWalkState.WALKING, AutoWalkHandler.getState());
        assertEquals(new BlockPos(-200, 64, 0), pf.getFinalGoal());
        // The goal is set on the press itself, while forward input is only required to show up
        // within 100 ticks.
        assertTrue(TestGame.tickUntil(mc, () -> player.input.keyPresses.forward(), 100));

        Host.press(mc, InputConstants.KEY_K);
        assertEquals(AutoWalkState.OFF, AutoWalkHandler.getState());
        // After the second K the system is inactive and every input flag it hands the player is
        // false, so the player's forward key state is cleared as well.
        assertFalse(pf.isActive() || pf.forwardInput || pf.sprintInput || pf.jumpInput);
        assertFalse(player.input.keyPresses.forward());
    }

    @Test
    void sprintingPlayerSprintsUntilHungryAndLeavingTheWorldCancels() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        LocalPlayer player = TestGame.enter(mc, 16);
        player.setSprinting(true);
        mc.options.keyUp.setDown(true); // sprinting needs forward held
        // Food 7 allows sprinting; dropping it to 6 must turn SPRINTING into WALKING on the very
        // next tick.
        player.getFoodData().setFoodLevel(7);

        Host.press(mc, InputConstants.KEY_K);
        assertEquals(AutoWalkState.SPRINTING, AutoWalkHandler.getState());
        player.getFoodData().setFoodLevel(6);
        mc.tick();
        assertEquals(AutoWalkState.WALKING, AutoWalkHandler.getState());

        // Clearing the player and the level imitates leaving the world; one tick must turn the
        // state OFF and stop the pathfinder.
        mc.player = null;
        mc.level = null;
        mc.tick();
        assertEquals(AutoWalkState.OFF, AutoWalkHandler.getState());
        assertFalse(pf.isActive());
    }

    @Test
    void steersTurningAtMostThreeDegreesAndWalksUpToTheGoal() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        LocalPlayer player = TestGame.enter(mc, 16);
        // Stone at y 64 from x 5 to 12 across the world's whole z range makes a one-block step up,
        // so the goal 10,65,0 sits on top of it and the walk needs a jump.
        Host.fill(mc.level, Blocks.STONE, 5, 64, -16, 12, 64, 15); // a one-block step across the way
        BlockPos goal = new BlockPos(10, 65, 0);
        AutoWalkHandler.startSmartPathing(mc.level, player.blockPosition(), goal);

        boolean forward = false, jump = false, sprint = false;
        int furthestWaypoint = 0;
        // Runs until the state goes inactive or 400 ticks pass; on every tick the yaw may change
        // by at most 3 degrees.
        for (int i = 0; i < 400 && AutoWalkHandler.getState().isActive(); i++) {
            float yaw = player.getYRot();
            mc.tick();
            assertTrue(Math.abs(player.getYRot() - yaw) <= 3.0f);
            // Forward only counts when the move vector's y is exactly 1, that is, full forward
            // input.
            forward |= player.input.keyPresses.forward() && player.input.getMoveVector().y == 1;
            jump |= player.input.keyPresses.jump();
            sprint |= player.input.keyPresses.sprint();
            furthestWaypoint = Math.max(furthestWaypoint, pf.getCurrentWaypointIndex());
        }
        assertTrue(forward && jump && sprint);
        // Reaching waypoint index 9 shows the path was followed; the walk must end OFF with the
        // player on the step at y 65, within 1.5 blocks of the block centre 10.5, 0.5.
        assertTrue(furthestWaypoint >= 9);
        assertEquals(AutoWalkState.OFF, AutoWalkHandler.getState());
        assertEquals(65, player.getY());
        assertTrue(Math.abs(player.getX() - 10.5) < 1.5 && Math.abs(player.getZ() - 0.5) < 1.5);
    }

    @Test
    void partialPathRepathsOnceTheGoalLoads() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        LocalPlayer player = TestGame.enter(mc, 16);
        // With half 16 the ground ends at z 15, so the goal at z 24 is out of reach and the first
        // path is partial, ending at 0,64,15.
        AutoWalkHandler.startSmartPathing(mc.level, player.blockPosition(), new BlockPos(0, 64, 24));
        assertTrue(TestGame.tickUntil(mc, pf::hasPath, 200));
        assertEquals(new BlockPos(0, 64, 15), pf.getCurrentPath().get(pf.getCurrentPath().size() - 1));

        // Grass from z 16 to 31 makes the goal area walkable. A new search must start within 300
        // ticks, with all inputs held false while it runs, and the walk must end past z 22.
        Host.fill(mc.level, Blocks.GRASS_BLOCK, -16, 63, 16, 15, 63, 31);
        assertTrue(TestGame.tickUntil(mc, pf::isCalculating, 300));
        assertFalse(pf.forwardInput || pf.sprintInput || pf.jumpInput); // no walking on while it searches
        assertTrue(TestGame.tickUntil(mc, () -> !AutoWalkHandler.getState().isActive(), 600));
        assertTrue(player.getZ() > 22);
    }

    @Test
    void stuckPlayerBlacklistsItsAreaForLaterPaths() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        // Its own height, so the blacklist it leaves cannot touch another test's paths.
        Level level = TestGame.flat(16, 99);
        LocalPlayer player = Host.join(mc, level, 0.5, 100, 0.5);
        pf.startPath(level, player.blockPosition(), new BlockPos(0, 100, 10));
        // Ticking pf directly with a player that never moves must make the system give up within
        // 200 ticks, which leaves the stuck area blacklisted.
        for (int i = 0; i < 200 && pf.isActive(); i++) pf.tick(player); // the player never moves
        assertFalse(pf.isActive());

        // A start at z -5.5 and a goal at z 5 make the straight line cross x,z near 0; no block of
        // the new path may have both |x| and |z| at most 1, the area the stuck player stood in.
        player.setPos(0.5, 100, -5.5);
        pf.startPath(level, player.blockPosition(), new BlockPos(0, 100, 5));
        pf.tick(player); // picks up the finished search
        assertTrue(pf.hasPath());
        for (BlockPos pos : pf.getCurrentPath()) {
            assertFalse(Math.abs(pos.getX()) <= 1 && Math.abs(pos.getZ()) <= 1, "through the stuck area: " + pos);
        }
        // Cancels so the shared singleton carries no path into other tests.
        pf.cancel();
    }

    @Test
    void sprintIsForcedAfterAiStepOnlyAboveFoodSix() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        LocalPlayer player = TestGame.enter(mc, 16);
        // Setting sprintInput directly, with no path at all, is enough for aiStep to force
        // sprinting at food 7 but not at food 6.
        pf.sprintInput = true;
        player.getFoodData().setFoodLevel(7);
        player.aiStep();
        assertTrue(player.isSprinting());

        player.setSprinting(false);
        player.getFoodData().setFoodLevel(6);
        player.aiStep();
        assertFalse(player.isSprinting());
        pf.cancel();
    }

    @Test
    void cameraEasesTheShortWayWhilePathingOnly() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        LocalPlayer player = TestGame.enter(mc, 16);
        // Starts pathing first, because the camera is only eased while pathing is active.
        AutoWalkHandler.startSmartPathing(mc.level, player.blockPosition(), new BlockPos(0, 64, 10));
        player.setYRot(350);
        assertEquals(350f, player.getViewYRot(1f));
        // Turning from 350 to 10 is 20 degrees the short way across 360; the view yaw moves 1.6 of
        // those degrees, to 351.6, rather than swinging down through 180.
        player.setYRot(10);
        assertEquals(351.6f, player.getViewYRot(1f), 1e-3);

        // After cancel the view yaw equals the raw yaw again and the final goal is cleared.
        AutoWalkHandler.cancel();
        assertEquals(10f, player.getViewYRot(1f));
        assertNull(pf.getFinalGoal());
    }
}
