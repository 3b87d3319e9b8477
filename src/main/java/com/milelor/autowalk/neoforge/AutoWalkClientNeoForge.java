/*
 * Client-side NeoForge handlers that drive auto-walk every tick and draw its HUD. After each
 * client tick, the toggle key's held state goes to AutoWalkHandler, and the world map opens on the
 * tick the map key goes down. The key mappings declared here are registered by the mod entrypoint
 * through RegisterKeyMappingsEvent. The HUD is drawn after the vanilla crosshair layer.
 */
package com.milelor.autowalk.neoforge;

import com.mojang.blaze3d.platform.InputConstants;
import com.milelor.autowalk.AutoWalkHud;
import com.milelor.autowalk.gui.WorldMapScreen;
import com.milelor.autowalk.input.AutoWalkHandler;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "autowalk", value = Dist.CLIENT)
public class AutoWalkClientNeoForge {

    /**
     * One category under the autowalk namespace groups both key mappings in the controls screen.
     */
    public static final KeyMapping.Category CATEGORY =
        KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("autowalk", "autowalk")
        );

    /**
     * Key binding for toggling auto-walk on/off.
     * Default: K
     */
    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
        "key.autowalk.toggle",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_K,
        CATEGORY
    );

    /**
     * Key binding for the world map.
     * Default: M
     */
    public static final KeyMapping MAP_KEY = new KeyMapping(
        "key.autowalk.map",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_M,
        CATEGORY
    );

    /**
     * The map key's state from the previous tick, used to detect the up-to-down transition.
     */
    private static boolean mapKeyWasDown = false;

    /**
     * Handle key presses and tick-based toggling on client tick.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Passes the raw held state on every tick, not a single press event.
        AutoWalkHandler.onClientTick(TOGGLE_KEY.isDown());

        // Map key — open fullscreen map when pressed
        boolean mapKeyDown = MAP_KEY.isDown();
        // Opening only on the rising edge stops a held key from reopening the map on every tick.
        if (mapKeyDown && !mapKeyWasDown) {
            Minecraft mc = Minecraft.getInstance();
            // The map opens only when no other screen is showing and a player exists.
            if (mc.screen == null && mc.player != null) {
                mc.setScreen(new WorldMapScreen());
            }
        }
        // This is updated even when the map did not open, so a press made while another screen was
        // open needs a fresh press afterwards.
        mapKeyWasDown = mapKeyDown;
    }

    /**
     * Render the HUD after the crosshair layer.
     */
    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Post event) {
        // The post event fires for every GUI layer; filtering to the crosshair draws the HUD once
        // per frame.
        if (!event.getName().equals(VanillaGuiLayers.CROSSHAIR)) return;

        Minecraft mc = Minecraft.getInstance();
        AutoWalkHud.render(event.getGuiGraphics(), mc.font);
    }
}
