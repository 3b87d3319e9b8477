/* Stand-in for the game's screen (Minecraft is not served here): sized by the client, it draws its buttons and passes left clicks to them. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    protected Minecraft minecraft;
    private final List<Button> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(int width, int height) {
        // The client comes from the static instance here, whereas the game's init receives it as
        // an argument.
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        init();
    }

    protected void init() {}

    protected <T extends Button> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<Button> children() {
        return children;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Button button : children) button.extractRenderState(graphics, font);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) return false;
        for (Button button : children) {
            if (button.active && button.isMouseOver(event.x(), event.y())) {
                button.onPress();
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) { return false; }
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) { return false; }
    /**
     * Always false in this stub; the game's screen closes itself through onClose on Escape and
     * moves focus on Tab.
     */
    public boolean keyPressed(KeyEvent event) { return false; }
    public void tick() {}
    public void removed() {}
    public boolean isPauseScreen() { return true; }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
