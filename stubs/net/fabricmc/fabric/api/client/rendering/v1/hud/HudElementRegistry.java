/* Stand-in for Fabric API's HUD element registry (Fabric is not served here): elements drawn on every frame's HUD. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private HudElementRegistry() {}

    public interface HudElement {
        void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter);
    }

    public static void addLast(Identifier id, HudElement element) {
        Minecraft.getInstance().hudLayers.add(graphics -> element.render(graphics, DeltaTracker.ONE));
    }
}
