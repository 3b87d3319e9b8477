/*
 * Exercises the auto-eat behaviour that comes with the K toggle: a hungry player is switched to
 * the first food in the hotbar and the use key is held until the meal ends. After the meal the
 * earlier slot comes back and a cooldown passes before the next meal. Each test calls
 * TestGame.start, which also resets the mod's static state, then enters a flat world 32 blocks
 * wide. The checks read AutoEatHandler.isCurrentlyEating, the selected slot and the use key, so
 * they depend on pressing, ticking and checking happening in that order.
 */
package com.milelor.autowalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.milelor.autowalk.input.AutoEatHandler;

import host.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class AutoEatTest {

    /**
     * Builds a stack of count items carrying a food component worth 5, so eating one from level 10
     * gives the 15 checked later.
     */
    private static ItemStack food(int count) {
        return new ItemStack(count).set(DataComponents.FOOD, 5);
    }

    @Test
    void hungryWalkerEatsFirstHotbarFoodThenRestoresSlotAndCoolsDown() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        LocalPlayer player = TestGame.enter(mc, 16);
        Inventory inventory = player.getInventory();
        // Slot 3 holds a stack with no food component, so selecting slot 4 shows that non-food
        // slots are skipped and the lower food slot wins over slot 6.
        inventory.setItem(3, new ItemStack(1));
        inventory.setItem(4, food(2));
        inventory.setItem(6, food(1));
        inventory.setSelectedSlot(1);
        player.getFoodData().setFoodLevel(10);

        Host.press(mc, InputConstants.KEY_K);
        assertTrue(AutoEatHandler.isCurrentlyEating());
        assertEquals(4, inventory.getSelectedSlot());
        assertTrue(mc.options.keyUse.isDown() && player.isUsingItem());

        // Allows up to 100 ticks for the meal to end. Afterwards slot 1 is selected again, the use
        // key is released, the food level is 10 + 5 = 15 and the stack in slot 4 has gone from 2
        // to 1.
        assertTrue(TestGame.tickUntil(mc, () -> !AutoEatHandler.isCurrentlyEating(), 100));
        assertEquals(1, inventory.getSelectedSlot());
        assertFalse(mc.options.keyUse.isDown());
        assertEquals(15, player.getFoodData().getFoodLevel());
        assertEquals(1, inventory.getItem(4).getCount());

        // Hunger is set back to 10 so a new meal is wanted at once; counting ticks until eating
        // starts again measures the cooldown, which must be exactly 40.
        player.getFoodData().setFoodLevel(10);
        int ticks = 0;
        while (!AutoEatHandler.isCurrentlyEating() && ticks < 100) {
            mc.tick();
            ticks++;
        }
        assertEquals(40, ticks);
    }

    @Test
    void noMealWhileOffOrWithoutFood() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        LocalPlayer player = TestGame.enter(mc, 16);
        player.getFoodData().setFoodLevel(10);
        player.getInventory().setItem(2, food(1));
        // Food and hunger are present but K has not been pressed, so no meal may start within 5
        // ticks.
        assertFalse(TestGame.tickUntil(mc, AutoEatHandler::isCurrentlyEating, 5));

        // With K pressed but no food in the hotbar, eating must still not start and slot 0 stays
        // selected.
        player.getInventory().setItem(2, ItemStack.EMPTY);
        Host.press(mc, InputConstants.KEY_K);
        assertFalse(TestGame.tickUntil(mc, AutoEatHandler::isCurrentlyEating, 5));
        assertEquals(0, player.getInventory().getSelectedSlot());
    }

    @Test
    void cancellingMidMealReleasesTheUseKeyAndRestoresTheSlot() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        LocalPlayer player = TestGame.enter(mc, 16);
        player.getInventory().setItem(2, food(1));
        player.getFoodData().setFoodLevel(10);
        Host.press(mc, InputConstants.KEY_K);
        assertTrue(mc.options.keyUse.isDown());

        // A second K press mid-meal must stop eating, release the use key and restore slot 0 at
        // once, with no tick in between.
        Host.press(mc, InputConstants.KEY_K);
        assertFalse(AutoEatHandler.isCurrentlyEating());
        assertFalse(mc.options.keyUse.isDown());
        assertEquals(0, player.getInventory().getSelectedSlot());
    }
}
