/* Stand-in for the game's CPU-side image (Minecraft is not served here): ARGB pixels that can be read back. */
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void setPixel(int x, int y, int color) {
        pixels[y * width + x] = color;
    }

    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }
}
