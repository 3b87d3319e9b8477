/* Stand-in for the game's item data components (Minecraft is not served here): FOOD holds the food points a stack restores. */
package net.minecraft.core.component;

public final class DataComponents {
    public static final DataComponentType<Integer> FOOD = new DataComponentType<>();

    private DataComponents() {}
}
