/* Stand-in for the game's GUI draw list (Minecraft is not served here): it records the text and textures drawn. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    public record Text(String text, int x, int y, int color) {}
    public record Blit(Identifier texture, int x, int y, int width, int height) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    /**
     * Draws and records nothing in this stub, unlike the game, which fills the rectangle; only
     * text and blits are kept.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y, color));
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        texts.add(new Text(text, x - font.width(text) / 2, y, color));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, width, height));
    }

    public Matrix3x2fStack pose() {
        return pose;
    }
}
