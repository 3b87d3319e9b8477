/* Stand-in for the game's frame timing (Minecraft is not served here): handed to HUD elements, which the mod's ignores. */
package net.minecraft.client;

public final class DeltaTracker {
    public static final DeltaTracker ONE = new DeltaTracker();
}
