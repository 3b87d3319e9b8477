package com.milelor.autowalk;

import com.milelor.autowalk.input.AutoWalkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * HUD overlay for indicating active auto-walking.
 * Displays a blinking "AutoPilot" text at the top of the screen.
 */
public class AutoWalkHud {

    // Blinking state
    private static long lastFlipTime = 0;
    private static boolean showFlash = true;
    
    /**
     * Renders the auto-walk HUD indicator at the top of the screen.
     * Called from the HUD element callback system.
     * 
     * @param graphics The graphics context for rendering
     * @param font The font used to draw the text
     */
    public static void render(GuiGraphicsExtractor graphics, Font font) {
        AutoWalkState state = AutoWalkHandler.getState();
        
        // Only render if actively auto-walking
        if (!state.isActive()) {
            return;
        }
        
        Minecraft mc = Minecraft.getInstance();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        
        // Time-based blinking: the text toggles between visible and hidden every 2 seconds
        long now = System.currentTimeMillis();
        // The flip uses wall-clock time rather than frame count, so the blink rate is the same at
        // any frame rate; the first call after start flips showFlash off at once because
        // lastFlipTime begins at 0.
        if (now - lastFlipTime >= 2000) {
            showFlash = !showFlash;
            lastFlipTime = now;
        }
        
        if (!showFlash) {
            return; // Hide while "off"
        }

        // Text Settings
        String text = "AutoPilot";
        int textWidth = font.width(text);
        
        // Center horizontally (position: x=center, y=top)
        int x = (screenWidth - textWidth) / 2;
        // Fixed 5 pixels from the top; the background below extends 3 pixels above this, so y must
        // stay at least 3 to keep it on screen.
        int y = 5;
        
        int innerColor = 0xFFFFAA00; // Lighter Orange
        
        // Draw translucent dark background for readability
        graphics.fill(x - 6, y - 3, x + textWidth + 6, y + font.lineHeight + 3, 0x90000000);
        graphics.text(font, text, x, y, innerColor, true); // true = has shadow
    }
}
