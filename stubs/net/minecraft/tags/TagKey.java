/* Stand-in for the game's tag key (Minecraft is not served here). */
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey(Identifier location) {
    static TagKey of(String path) {
        return new TagKey(Identifier.fromNamespaceAndPath("minecraft", path));
    }
}
