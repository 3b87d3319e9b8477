package com.milelor.autowalk;

import com.milelor.autowalk.gui.MapDataCache;
import com.milelor.autowalk.input.AutoWalkHandler;

import host.Host;

import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** Starts the game through the example's Host, with the mod's static state as a new game has it. */
final class TestGame {
    private TestGame() {}

    static Minecraft start(String loader) throws Exception {
        AutoWalkHandler.cancel();
        MapDataCache.getInstance().clear();
        return Host.start(loader);
    }

    /** Grass at groundY over stone, x and z from -half to half - 1. */
    static Level flat(int half, int groundY) {
        Level level = new Level();
        Host.fill(level, Blocks.STONE, -half, groundY - 1, -half, half - 1, groundY - 1, half - 1);
        Host.fill(level, Blocks.GRASS_BLOCK, -half, groundY, -half, half - 1, groundY, half - 1);
        return level;
    }

    /** A player at the centre of a flat world with its ground at y 63. */
    static LocalPlayer enter(Minecraft mc, int half) {
        return Host.join(mc, flat(half, 63), 0.5, 64, 0.5);
    }

    static boolean tickUntil(Minecraft mc, BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) mc.tick();
        return done.getAsBoolean();
    }

    static Optional<GuiGraphicsExtractor.Text> text(GuiGraphicsExtractor frame, String prefix) {
        return frame.texts.stream().filter(t -> t.text().startsWith(prefix)).findFirst();
    }

    /** Draws until "AutoPilot" shows; the HUD blinks on a 2 second clock. */
    static GuiGraphicsExtractor.Text autoPilotShown(Supplier<GuiGraphicsExtractor> draw) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Optional<GuiGraphicsExtractor.Text> shown = text(draw.get(), "AutoPilot");
            if (shown.isPresent()) return shown.get();
        }
        throw new AssertionError("AutoPilot never drawn");
    }
}
