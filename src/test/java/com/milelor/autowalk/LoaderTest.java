/*
 * Checks that both loader entry points, "fabric" and "neoforge", register the same two key
 * mappings: toggle on K and map on M, in the autowalk category. Under either loader, pressing K
 * afterwards starts WALKING. Under fabric the test also counts one HUD layer and one end-of-tick
 * hook. Under NeoForge it checks that the label is drawn in the crosshair layer and not in the
 * hotbar layer.
 */
package com.milelor.autowalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.milelor.autowalk.input.AutoWalkHandler;

import host.Host;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.junit.jupiter.api.Test;

class LoaderTest {

    private static void assertModKeysRegistered(Minecraft mc) {
        // Filters by the key.autowalk. name prefix so other mappings are ignored; the remaining
        // list must be toggle, then map, in that order.
        List<KeyMapping> mod = mc.options.keyMappings.stream()
                .filter(m -> m.getName().startsWith("key.autowalk.")).toList();
        assertEquals(List.of("key.autowalk.toggle", "key.autowalk.map"), mod.stream().map(KeyMapping::getName).toList());
        assertEquals(List.of(InputConstants.KEY_K, InputConstants.KEY_M), mod.stream().map(KeyMapping::getKey).toList());
        mod.forEach(m -> assertEquals(Identifier.fromNamespaceAndPath("autowalk", "autowalk"), m.getCategory().id()));
    }

    @Test
    void fabricEntrypointRegistersKeysHudAndTickHandler() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        assertModKeysRegistered(mc);
        // Under fabric there is exactly one HUD layer and one end-of-tick hook after start.
        assertEquals(1, mc.hudLayers.size());
        assertEquals(1, mc.endTickHooks.size());

        TestGame.enter(mc, 16);
        Host.press(mc, InputConstants.KEY_K);
        assertEquals(AutoWalkState.WALKING, AutoWalkHandler.getState());
    }

    @Test
    void neoForgeModRegistersKeysTicksAndDrawsHudAfterCrosshairOnly() throws Exception {
        Minecraft mc = TestGame.start("neoforge");
        assertModKeysRegistered(mc);

        TestGame.enter(mc, 16);
        Host.press(mc, InputConstants.KEY_K);
        assertEquals(AutoWalkState.WALKING, AutoWalkHandler.getState());

        // Picks entries of mc.hudLayers by each vanilla layer's position in VanillaGuiLayers.ALL.
        int crosshair = VanillaGuiLayers.ALL.indexOf(VanillaGuiLayers.CROSSHAIR);
        int hotbar = VanillaGuiLayers.ALL.indexOf(VanillaGuiLayers.HOTBAR);
        // autoPilotShown redraws the crosshair layer for up to 2.5 seconds until the blinking
        // label appears, so a hidden blink phase cannot fail the test.
        TestGame.autoPilotShown(() -> {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            mc.hudLayers.get(crosshair).accept(graphics);
            return graphics;
        });
        // A single draw of the hotbar layer must record no text at all.
        GuiGraphicsExtractor afterHotbar = new GuiGraphicsExtractor();
        mc.hudLayers.get(hotbar).accept(afterHotbar);
        assertTrue(afterHotbar.texts.isEmpty());
    }
}
