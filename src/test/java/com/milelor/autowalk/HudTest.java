/*
 * Checks the "AutoPilot" label that the mod's HUD draws while auto-walk is on. The label is
 * centred horizontally at y 5, blinks over time and is gone once K turns walking off. Frames come
 * from mc.frame, whose texts list records each drawn string with its position.
 */
package com.milelor.autowalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import host.Host;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.junit.jupiter.api.Test;

class HudTest {

    @Test
    void autoPilotBlinksCentredAtTopWhileActiveAndNotWhileOff() throws Exception {
        Minecraft mc = TestGame.start("fabric");
        TestGame.enter(mc, 16);
        Host.press(mc, InputConstants.KEY_K);

        GuiGraphicsExtractor.Text shown = TestGame.autoPilotShown(() -> mc.frame(0, 0));
        // Centred means the left edge is the scaled width minus the text width, halved with
        // integer division.
        assertEquals((mc.getWindow().getGuiScaledWidth() - mc.font.width("AutoPilot")) / 2, shown.x());
        assertEquals(5, shown.y());
        Set<Boolean> seen = new HashSet<>();
        // Sampling every 20 ms for 2.1 seconds, just over the 2-second blink clock, must see the
        // label both shown and hidden.
        for (long end = System.currentTimeMillis() + 2100; System.currentTimeMillis() < end; Thread.sleep(20)) {
            seen.add(TestGame.text(mc.frame(0, 0), "AutoPilot").isPresent());
        }
        assertEquals(Set.of(true, false), seen);

        // Waits until the label is visible, so the empty frame after the second K can only come
        // from walking having stopped and not from the blink's hidden phase.
        TestGame.autoPilotShown(() -> mc.frame(0, 0));
        Host.press(mc, InputConstants.KEY_K);
        assertTrue(mc.frame(0, 0).texts.isEmpty());
    }
}
