/* Stand-in for the player's inventory (Minecraft is not served here): slots 0 to 8 are the hotbar. */
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private int selectedSlot = 0;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public int getSelectedSlot() { return selectedSlot; }
    public void setSelectedSlot(int slot) { selectedSlot = slot; }
}
