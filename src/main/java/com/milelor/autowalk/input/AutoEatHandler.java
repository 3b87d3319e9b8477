package com.milelor.autowalk.input;

import com.milelor.autowalk.AutoWalkConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;

/**
 * 自动进食处理器
 *
 * 自动行走期间，当饥饿值低于阈值时自动从快捷栏取出食物进食，
 * 进食完成后恢复之前的快捷栏选择。
 *
 * 工作流程：
 * 1. 每 tick 检查饥饿值
 * 2. 饥饿值 < HUNGER_THRESHOLD 且未在进食中、不在冷却中：
 *    a. 扫描快捷栏找食物物品
 *    b. 保存当前选中槽位
 *    c. 切换到食物槽位
 *    d. 设置 keyUse = true 开始进食
 * 3. 进食中：保持 useKey 按住直到玩家不再使用物品或超时
 * 4. 进食完成后：恢复之前的选中槽位，释放 useKey
 * 5. 短暂冷却，防止反复进食
 */
public class AutoEatHandler {

    /** 饥饿值阈值：低于此值触发自动进食（满值 20） */
    private static final int HUNGER_THRESHOLD = 14;

    /** 进食冷却 tick 数（2 秒），防止刚进食完又立刻触发 */
    private static final int EAT_COOLDOWN_TICKS = 40;

    /** 进食前保存的快捷栏选中槽位 */
    private static int previousSlot = -1;

    /** 是否正在进食中 */
    private static boolean isEating = false;

    /** 进食冷却计时器 */
    private static int cooldown = 0;

    /** 当前进食已持续的 tick 数 */
    private static int eatingTicks = 0;

    /** 最大进食 tick 数（3 秒安全上限） */
    private static final int MAX_EATING_TICKS = 60;

    /**
     * 自动进食主逻辑（由 AutoWalkHandler 每 tick 调用）
     *
     * @param player 当前玩家
     */
    public static void tick(LocalPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        if (player == null || mc.level == null) {
            return;
        }

        // 递减冷却计时器
        if (cooldown > 0) {
            cooldown--;
        }

        // 正在进食中：维持按住状态
        if (isEating) {
            eatingTicks++;
            // 检查是否仍在使用物品（player.isUsingItem() 为 true 表示还在吃）
            if (player.isUsingItem()) {
                // The use key is pressed again every tick while eating, so the item use continues
                // until done.
                mc.options.keyUse.setDown(true);
            } else if (eatingTicks > 5) {
                // 前几 tick 给物品使用留出开始的时间，之后视为进食完成
                finishEating(player, mc);
            }
            // 安全超时保护
            if (eatingTicks >= MAX_EATING_TICKS) {
                // This can run just after the finish above in the same tick; it only resets state
                // again and resets the cooldown.
                finishEating(player, mc);
            }
            // While eating, the hunger and auto-walk checks are skipped; if walking stops
            // mid-meal, reset ends the meal.
            return;
        }

        // 冷却中，不触发
        if (cooldown > 0) {
            return;
        }

        // 未处于自动行走状态时不触发
        if (!AutoWalkHandler.getState().isActive()) {
            return;
        }

        // 检查饥饿值
        FoodData foodData = player.getFoodData();
        int hunger = foodData.getFoodLevel();
        if (hunger >= HUNGER_THRESHOLD) {
            return;
        }

        // 扫描快捷栏找食物
        Inventory inventory = player.getInventory();
        int foodSlot = -1;
        // Only hotbar slots 0 to 8 are scanned, and the first food found wins.
        for (int i = 0; i < 9; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty() && stack.has(DataComponents.FOOD)) {
                foodSlot = i;
                break;
            }
        }

        if (foodSlot == -1) {
            // 快捷栏没有食物，无法自动进食
            return;
        }

        // 保存当前选中槽位
        previousSlot = inventory.getSelectedSlot();

        // 切换到食物
        inventory.setSelectedSlot(foodSlot);

        // 开始进食
        isEating = true;
        eatingTicks = 0;
        // The previous slot is saved before switching so finishEating can restore it.
        mc.options.keyUse.setDown(true);

        AutoWalkConstants.LOGGER.info("[AutoEat] Hunger={}, eating from slot {} (was slot {})",
                hunger, foodSlot, previousSlot);
    }

    /**
     * 完成进食：恢复之前的槽位选择，释放 useKey。
     */
    private static void finishEating(LocalPlayer player, Minecraft mc) {
        mc.options.keyUse.setDown(false);
        isEating = false;
        eatingTicks = 0;
        cooldown = EAT_COOLDOWN_TICKS;

        // 恢复之前的选中槽位
        if (previousSlot >= 0 && previousSlot < 9) {
            player.getInventory().setSelectedSlot(previousSlot);
        }
        previousSlot = -1;

        AutoWalkConstants.LOGGER.info("[AutoEat] Finished eating, hunger now={}",
                player.getFoodData().getFoodLevel());
    }

    /**
     * 是否正在进食
     */
    public static boolean isCurrentlyEating() {
        return isEating;
    }

    /**
     * 重置进食状态（用于停止自动行走时）
     */
    public static void reset() {
        // A meal in progress holds the use key down and the food slot selected; release the key
        // and restore the slot as finishEating does (there is no player to restore once the
        // world is left).
        if (isEating) {
            Minecraft mc = Minecraft.getInstance();
            mc.options.keyUse.setDown(false);
            if (mc.player != null && previousSlot >= 0 && previousSlot < 9) {
                mc.player.getInventory().setSelectedSlot(previousSlot);
            }
        }
        isEating = false;
        eatingTicks = 0;
        previousSlot = -1;
        // Clearing the cooldown lets eating start at once on the next active walk.
        cooldown = 0;
    }
}
