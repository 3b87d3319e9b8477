/*
 * Stand-in for the game client (Minecraft is not served here). A client tick runs the player's
 * input and movement, the open screen's tick, then the loaders' end-of-tick hooks; a frame draws
 * the HUD layers, then the open screen, into a GuiGraphicsExtractor that records what was drawn.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.level.Level;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    /** What the loaders hook onto the end of each client tick and onto the HUD. */
    public final List<Consumer<Minecraft>> endTickHooks = new ArrayList<>();
    public final List<Consumer<GuiGraphicsExtractor>> hudLayers = new ArrayList<>();

    private final Window window = new Window(640, 360);
    private final TextureManager textureManager = new TextureManager();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() { return window; }
    public TextureManager getTextureManager() { return textureManager; }

    public void setScreen(Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** The game thread's executor; the stand-in runs on that one thread, so a task runs at once. */
    @Override
    public void execute(Runnable task) {
        task.run();
    }

    public void tick() {
        if (player != null) {
            player.input.tick();
            player.aiStep();
        }
        if (screen != null) screen.tick();
        for (Consumer<Minecraft> hook : endTickHooks) hook.accept(this);
    }

    public GuiGraphicsExtractor frame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        for (Consumer<GuiGraphicsExtractor> layer : hudLayers) layer.accept(graphics);
        if (screen != null) screen.extractRenderState(graphics, mouseX, mouseY, 1.0f);
        return graphics;
    }
}
