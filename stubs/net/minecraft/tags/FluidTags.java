/* Stand-in for the game's fluid tags (Minecraft is not served here). */
package net.minecraft.tags;

public final class FluidTags {
    public static final TagKey WATER = TagKey.of("water");

    private FluidTags() {}
}
