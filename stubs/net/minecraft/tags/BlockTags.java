/* Stand-in for the game's block tags (Minecraft is not served here); Blocks says which block has which. */
package net.minecraft.tags;

public final class BlockTags {
    public static final TagKey LEAVES = TagKey.of("leaves");
    public static final TagKey LOGS = TagKey.of("logs");
    public static final TagKey CLIMBABLE = TagKey.of("climbable");

    private BlockTags() {}
}
