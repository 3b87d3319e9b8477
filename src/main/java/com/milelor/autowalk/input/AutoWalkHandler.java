/*
 * Drives auto-walk from the client tick as a small state machine over AutoWalkState. A rising edge
 * of the toggle key either cancels or starts a leg toward a point straight ahead. Each tick then
 * advances the shared PathfindingSystem singleton. When a leg ends, the handler either chains a
 * new leg or turns off. The shouldForce and isPaused methods only read the pathfinder's current
 * input flags and status, so the movement code that calls them follows whatever the last tick
 * decided.
 */
package com.milelor.autowalk.input;

import com.milelor.autowalk.AutoWalkConstants;
import com.milelor.autowalk.AutoWalkState;
import com.milelor.autowalk.pathfinding.BlockChecker;
import com.milelor.autowalk.pathfinding.PathfindingSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;

/**
 * 自动行走处理器。管理状态转换并驱动寻路系统。
 */
public class AutoWalkHandler {

    /**
     * Length in blocks of each automatic leg, measured along the saved yaw.
     */
    private static final int AUTO_PATH_DISTANCE = 200;
    private static AutoWalkState state = AutoWalkState.OFF;
    private static boolean toggleKeyWasDown = false;
    /**
     * Captured once when the toggle turns auto-walk on; every chained leg reuses it, so turning
     * the camera later does not steer new legs.
     */
    private static float savedYaw = 0f;

    public static AutoWalkState getState() { return state; }

    public static void setState(AutoWalkState newState) {
        if (state != newState) {
            AutoWalkConstants.LOGGER.info("[AutoWalk] State: {} -> {}", state, newState);
            state = newState;
        }
    }

    public static void onClientTick(boolean toggleKeyDown) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            // Leaving the world cancels, which also clears any auto-eat key and slot state.
            if (state.isActive()) cancel();
            return;
        }

        // 在边沿处切换
        if (toggleKeyDown && !toggleKeyWasDown) {
            onTogglePressed(mc.player, mc.level);
        }
        // Recorded after the check, so holding the key down fires the toggle only once.
        toggleKeyWasDown = toggleKeyDown;

        if (!state.isActive()) return;

        // 驱动寻路系统
        PathfindingSystem pf = PathfindingSystem.getInstance();
        // Ticked before the isActive check, so a path that finishes this tick is handled in the
        // same tick.
        pf.tick(mc.player);

        // 路径完成 -> 扩展路径（如果正在自动移动）
        if (!pf.isActive() && state.isActive()) {
            // Auto-moving states chain another leg; other active states stop once their path ends.
            if (state.isAutoMoving()) {
                AutoWalkConstants.LOGGER.info("[AutoWalk] Extending path ahead");
                createAutoPath(mc.player, mc.level);
            } else {
                AutoWalkConstants.LOGGER.info("[AutoWalk] Path complete");
                cancel();
            }
        }

        // 自动进食检查（饥饿值低时自动进食）
        AutoEatHandler.tick(mc.player);

        // 饥饿值低时从疾跑切换到行走
        if (state == AutoWalkState.SPRINTING) {
            FoodData food = mc.player.getFoodData();
            // At food level 6 or below sprinting drops to walking; nothing here switches it back.
            if (food.getFoodLevel() <= 6) {
                setState(AutoWalkState.WALKING);
            }
        }
    }

    private static void onTogglePressed(LocalPlayer player, Level level) {
        if (state.isActive()) {
            cancel();
        } else {
            savedYaw = player.getYRot();
            // 如果已经在疾跑，直接进入疾跑状态
            if (player.isSprinting()) {
                setState(AutoWalkState.SPRINTING);
            } else {
                setState(AutoWalkState.WALKING);
            }
            createAutoPath(player, level);
        }
    }

    private static void createAutoPath(LocalPlayer player, Level level) {
        double rad = Math.toRadians(savedYaw);
        // Yaw 0 gives sin 0 and cos 1, so the target is 200 blocks toward +Z; yaw 90 gives -sin
        // -1, so 200 toward -X.
        int tx = (int) Math.floor(player.getX() + (-Math.sin(rad)) * AUTO_PATH_DISTANCE);
        int tz = (int) Math.floor(player.getZ() + (Math.cos(rad)) * AUTO_PATH_DISTANCE);
        int ty = BlockChecker.findSurfaceY(level, tx, tz);

        BlockPos start = player.blockPosition();
        BlockPos goal = new BlockPos(tx, ty, tz);

        AutoWalkConstants.LOGGER.info("[AutoWalk] Path {} -> {} ({}blocks)",
                start, goal, AUTO_PATH_DISTANCE);
        PathfindingSystem.getInstance().startPath(level, start, goal);
    }

    /** 启动到世界地图目标的智能寻路 */
    public static void startSmartPathing(Level level, BlockPos start, BlockPos goal) {
        PathfindingSystem.getInstance().startPath(level, start, goal);
        // Unlike the toggle, this leaves savedYaw unchanged.
        setState(AutoWalkState.SMART_PATHING);
    }

    /** 取消自动行走 */
    public static void cancel() {
        PathfindingSystem.getInstance().cancel();
        // Also clears auto-eat state; a meal in progress releases the use key and restores the slot.
        AutoEatHandler.reset();
        setState(AutoWalkState.OFF);
    }

    /** 是否应强制前进输入 */
    public static boolean shouldForceForward() {
        return PathfindingSystem.getInstance().forwardInput;
    }

    /** 是否应强制疾跑输入 */
    public static boolean shouldForceSprint() {
        return PathfindingSystem.getInstance().sprintInput;
    }

    /** 是否应强制跳跃输入 */
    public static boolean shouldForceJump() {
        return PathfindingSystem.getInstance().jumpInput;
    }

    /** 寻路器处于活动状态，但既未在计算也没有路径 */
    public static boolean isPaused() {
        PathfindingSystem pf = PathfindingSystem.getInstance();
        // True when the pathfinder is still active but holds no path and is not computing one.
        return pf.isActive() && !pf.isCalculating() && !pf.hasPath();
    }
}
