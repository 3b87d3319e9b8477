/* Stand-in for the game's input constants (Minecraft is not served here): key types and the key codes the mod names. */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_K = 75;
    public static final int KEY_M = 77;

    public enum Type { KEYSYM, MOUSE }

    private InputConstants() {}
}
