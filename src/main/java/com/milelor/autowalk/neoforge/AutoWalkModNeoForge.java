/*
 * Mod entrypoint that logs a load message and registers the two client key mappings defined in
 * AutoWalkClientNeoForge.
 */
package com.milelor.autowalk.neoforge;

import com.milelor.autowalk.AutoWalkConstants;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * NeoForge entrypoint for Auto Walk.
 * Wires up NeoForge-specific event handling.
 */
@Mod("autowalk")
public class AutoWalkModNeoForge {

    public AutoWalkModNeoForge(IEventBus modEventBus, ModContainer modContainer) {
        AutoWalkConstants.LOGGER.info("Auto Walk loaded! (NeoForge)");
        
        // RegisterKeyMappingsEvent fires on the mod event bus, so the listener must be added there
        // rather than on the game bus.
        modEventBus.addListener(this::registerKeyMappings);
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(AutoWalkClientNeoForge.TOGGLE_KEY);
        event.register(AutoWalkClientNeoForge.MAP_KEY);
    }
}
