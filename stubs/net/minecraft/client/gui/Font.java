/* Stand-in for the game's font (Minecraft is not served here): fixed 6-pixel glyphs, 9 pixels high. */
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
