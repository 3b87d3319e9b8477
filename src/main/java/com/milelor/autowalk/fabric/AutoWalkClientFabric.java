/*
 * Fabric client entry point that registers a toggle key and a map key under one category, adds a
 * HUD layer drawn by AutoWalkHud, and hooks the end of every client tick. Each tick passes the
 * toggle key's held state to AutoWalkHandler, then opens the world map on a fresh press of the map
 * key.
 */
package com.milelor.autowalk.fabric;

import com.mojang.blaze3d.platform.InputConstants;
import com.milelor.autowalk.AutoWalkConstants;
import com.milelor.autowalk.AutoWalkHud;
import com.milelor.autowalk.gui.WorldMapScreen;
import com.milelor.autowalk.input.AutoWalkHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class AutoWalkClientFabric implements ClientModInitializer {

    /**
     * Static fields initialize in textual order, so the category must be declared before the key
     * mappings that use it.
     */
    private static final KeyMapping.Category CATEGORY =
        KeyMapping.Category.register(Identifier.fromNamespaceAndPath("autowalk", "autowalk"));

    private static final KeyMapping TOGGLE_KEY = new KeyMapping(
        "key.autowalk.toggle",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_K,
        CATEGORY
    );

    private static final KeyMapping MAP_KEY = new KeyMapping(
        "key.autowalk.map",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_M,
        CATEGORY
    );

    private boolean mapKeyWasDown = false;

    @Override
    public void onInitializeClient() {
        AutoWalkConstants.LOGGER.info("Auto Walk loaded! (Fabric)");

        KeyMappingHelper.registerKeyMapping(TOGGLE_KEY);
        KeyMappingHelper.registerKeyMapping(MAP_KEY);

        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("autowalk", "autowalk_hud"),
            (graphics, tickCounter) -> {
                Minecraft mc = Minecraft.getInstance();
                AutoWalkHud.render(graphics, mc.font);
            }
        );

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Passes the held level each tick, not a press event, so any toggling on press is left
            // to the handler.
            AutoWalkHandler.onClientTick(TOGGLE_KEY.isDown());

            // Open the map only on the tick the key goes down, not while it is held
            boolean mapKeyDown = MAP_KEY.isDown();
            // Opens nothing over a screen already shown or when no player exists, as on the title
            // screen.
            if (mapKeyDown && !mapKeyWasDown && client.screen == null && client.player != null) {
                client.setScreen(new WorldMapScreen());
            }
            // Updated even when the map opens, so keeping the key held after closing the map does
            // not reopen it.
            mapKeyWasDown = mapKeyDown;
        });
    }
}
