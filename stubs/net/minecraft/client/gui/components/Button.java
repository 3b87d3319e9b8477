/* Stand-in for the game's button (Minecraft is not served here): a labelled box that runs its action when pressed while active. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button {
    public interface OnPress {
        void onPress(Button button);
    }

    public boolean active = true;
    private final Component message;
    private final OnPress onPress;
    private int x;
    private int y;
    private int width = 150;
    private int height = 20;

    private Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(new Button(message, onPress));
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Checks bounds only, half-open at the right and bottom; the game's widget also answers
        // false while inactive or hidden, so callers here test active themselves, as
        // Screen.mouseClicked does.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        graphics.fill(x, y, x + width, y + height, 0xFF404040);
        graphics.centeredText(font, message.getString(), x + width / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public static final class Builder {
        private final Button button;

        private Builder(Button button) {
            this.button = button;
        }

        public Builder pos(int x, int y) {
            button.x = x;
            button.y = y;
            return this;
        }

        public Builder size(int width, int height) {
            button.width = width;
            button.height = height;
            return this;
        }

        public Button build() {
            return button;
        }
    }
}
