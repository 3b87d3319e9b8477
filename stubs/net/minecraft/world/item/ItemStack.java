/* Stand-in for the game's item stack (Minecraft is not served here): a count and data components. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

/**
 * A count and components only, with no item.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(0);

    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private int count;

    public ItemStack(int count) {
        this.count = count;
    }

    /**
     * Returns this stack, while the game's set returns the old value.
     */
    public <T> ItemStack set(DataComponentType<T> type, T value) {
        components.put(type, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    public boolean isEmpty() { return count <= 0; }
    public int getCount() { return count; }

    public void shrink(int amount) {
        count -= amount;
    }
}
