/* Stand-in for the game's item data component type (Minecraft is not served here): a key for a stack's components. */
package net.minecraft.core.component;

public final class DataComponentType<T> {}
