/* Stand-in for a texture filled by the client (Minecraft is not served here): there is no GPU, so its pixels are the texture. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
    private NativeImage pixels;

    public DynamicTexture(String label, int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
    }

    public NativeImage getPixels() { return pixels; }

    public void upload() {}

    public void close() {
        pixels = null;
    }
}
