/* Stand-in for NeoForge's client tick event (NeoForge is not served here): Post is sent on the game bus after each client tick. */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {}
}
