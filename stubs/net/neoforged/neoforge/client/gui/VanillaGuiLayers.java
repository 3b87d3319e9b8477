/* Stand-in for NeoForge's vanilla HUD layer ids (NeoForge is not served here), in the order they are drawn. */
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    public static final Identifier CROSSHAIR = Identifier.fromNamespaceAndPath("minecraft", "crosshair");
    public static final Identifier HOTBAR = Identifier.fromNamespaceAndPath("minecraft", "hotbar");
    public static final List<Identifier> ALL = List.of(CROSSHAIR, HOTBAR);

    private VanillaGuiLayers() {}
}
