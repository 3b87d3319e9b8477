/*
 * Drives the world map screen that M opens. It covers when the key opens the screen, the colours
 * of the 512-pixel map texture, how MapDataCache fills with chunks, and the cursor, zoom and
 * target text. It also covers panning, zooming, and starting or cancelling a walk with the Start
 * and Cancel buttons. openMap stores the game, the player and the map's blit rectangle in fields,
 * and screenAt, frameAt, click and button rely on those fields, so openMap must run first in the
 * tests that use them. Block-to-screen conversion assumes the initial view: zoom 2, centred on the
 * player at 0.5, 0.5.
 */
package com.milelor.autowalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.milelor.autowalk.gui.MapDataCache;
import com.milelor.autowalk.gui.WorldMapScreen;
import com.milelor.autowalk.input.AutoWalkHandler;
import com.milelor.autowalk.pathfinding.PathfindingSystem;

import host.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.MapColor;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

class WorldMapTest {
    private Minecraft mc;
    private LocalPlayer player;
    /**
     * Screen rectangle of the world_map texture blit, taken from the first frame after the map
     * opens.
     */
    private GuiGraphicsExtractor.Blit map;

    /** Opens the map over a flat world 64 blocks wide and finds where it is drawn. */
    private void openMap() throws Exception {
        mc = TestGame.start("fabric");
        player = TestGame.enter(mc, 32);
        Host.press(mc, InputConstants.KEY_M);
        map = mc.frame(0, 0).blits.stream()
                .filter(b -> b.texture().path().equals("dynamic/world_map")).findFirst().orElseThrow();
    }

    /** The screen point over a block while the map is centred on the player at zoom 2. */
    private int[] screenAt(int blockX, int blockZ) {
        // Block to texture pixel is 2 per block plus 256, the texture's middle, then scaled from
        // 512 texture pixels to the blit's size; block x 10 gives pixel 276, so 276/512 of the
        // width from map.x.
        return new int[] {map.x() + (int) Math.round((2 * blockX + 256) * map.width() / 512.0),
                map.y() + (int) Math.round((2 * blockZ + 256) * map.height() / 512.0)};
    }

    /**
     * Draws a frame with the mouse over the given block, so the cursor readout names that block.
     */
    private GuiGraphicsExtractor frameAt(int blockX, int blockZ) {
        int[] at = screenAt(blockX, blockZ);
        return mc.frame(at[0], at[1]);
    }

    private void click(int[] at, int button) {
        mc.screen.mouseClicked(new MouseButtonEvent(at[0], at[1], button), false);
    }

    private Button button(String label) {
        return mc.screen.children().stream()
                .filter(b -> b.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void mapKeyOpensOnlyInWorldWithNoScreenAndOncePerPress(String loader) throws Exception {
        mc = TestGame.start(loader);
        // With no world joined the key does nothing and no screen opens.
        Host.press(mc, InputConstants.KEY_M);
        assertNull(mc.screen);

        TestGame.enter(mc, 16);
        // While another screen is open, M leaves that screen in place.
        Screen other = new Screen(Component.translatable("chat")) {};
        mc.setScreen(other);
        Host.press(mc, InputConstants.KEY_M);
        assertSame(other, mc.screen);

        mc.setScreen(null);
        // Holds the key down instead of pressing and releasing it. One tick opens the map; after
        // closing it, another tick with the key still held must not reopen it, so the map opens
        // once per press.
        mc.options.setKey(InputConstants.KEY_M, true);
        mc.tick();
        assertInstanceOf(WorldMapScreen.class, mc.screen);
        mc.setScreen(null);
        mc.tick();
        assertNull(mc.screen);
    }

    @Test
    void textureShowsMapColoursShadedByHeightAndWater() throws Exception {
        mc = TestGame.start("fabric");
        player = TestGame.enter(mc, 32);
        mc.level.setBlock(new BlockPos(4, 64, 4), Blocks.STONE.defaultBlockState());
        mc.level.setBlock(new BlockPos(-4, 63, -4), Blocks.WATER.defaultBlockState());
        Host.press(mc, InputConstants.KEY_M);
        NativeImage pixels = mc.getTextureManager()
                .getTexture(Identifier.fromNamespaceAndPath("autowalk", "dynamic/world_map")).getPixels();

        // Zoom 2 centred on the player's x and z of 0.5: block (x, z) is pixel (2x + 256, 2z + 256).
        assertEquals(shade(MapColor.GRASS, 220), pixels.getPixel(256, 256));
        // Stone one block above the ground at 4,4 maps to pixel 264,264 and gets full brightness
        // 255, against 220 for flat grass.
        assertEquals(shade(MapColor.STONE, 255), pixels.getPixel(264, 264));
        // Grass at 4,3, right beside the higher stone, comes out darker at 180.
        assertEquals(shade(MapColor.GRASS, 180), pixels.getPixel(264, 262));
        // Water at -4,-4 maps to pixel 248,248 and is shaded with factor 135.
        assertEquals(shade(MapColor.WATER, 135), pixels.getPixel(248, 248));
    }

    private static int shade(MapColor color, int factor) {
        // Scales each RGB channel by factor/255 with integer division and forces alpha to FF; a
        // channel of 200 at factor 220 gives 200*220/255 = 172.
        int c = color.col;
        return 0xFF000000 | ((c >> 16 & 0xFF) * factor / 255) << 16 | ((c >> 8 & 0xFF) * factor / 255) << 8 | (c & 0xFF) * factor / 255;
    }

    @Test
    void chunkQueueScansEightLoadedChunksPerTick() throws Exception {
        openMap(); // 16 chunks loaded among the hundreds queued; the map has ticked once
        // One map tick caches 8 chunks and the next brings it to 16, so the queue scans 8 loaded
        // chunks per tick.
        assertEquals(8, cachedChunks());
        mc.tick();
        assertEquals(16, cachedChunks());
    }

    private static int cachedChunks() {
        int cached = 0;
        // Chunks -3 to 2 on both axes cover the 16 chunks loaded for blocks -32 to 31.
        for (int x = -3; x < 3; x++) {
            for (int z = -3; z < 3; z++) cached += MapDataCache.getInstance().hasChunkData(x, z) ? 1 : 0;
        }
        return cached;
    }

    @Test
    void textShowsCursorZoomAndHintUntilTargetSetAndKeepsItOnResize() throws Exception {
        openMap();
        GuiGraphicsExtractor frame = frameAt(10, -6);
        // The cursor readout shows block coordinates separated by two spaces, and zoom starts at
        // 2.0x.
        assertEquals("X: 10  Z: -6", TestGame.text(frame, "X:").orElseThrow().text());
        assertEquals("Zoom: 2.0x", TestGame.text(frame, "Zoom").orElseThrow().text());
        assertTrue(TestGame.text(frame, "Right-click to set a target").isPresent());

        // A right-click, button 1, sets the target; once a target exists the hint is no longer
        // drawn.
        click(screenAt(10, -6), 1);
        frame = frameAt(10, -6);
        assertEquals("Target: 10, -6", TestGame.text(frame, "Target").orElseThrow().text());
        assertFalse(TestGame.text(frame, "Right-click").isPresent());

        // A resize runs init again, and the target text must survive it.
        mc.screen.init(800, 450); // a window resize runs init again
        assertEquals("Target: 10, -6", TestGame.text(mc.frame(0, 0), "Target").orElseThrow().text());
    }

    @Test
    void dragPansWheelZoomsWithinLimitsAndCCentres() throws Exception {
        openMap();
        // A left press at block 0,0 followed by a drag of 20,-10 pans the map by exactly those
        // pixels, so block 0,0 now lies 20 right of and 10 above its old screen point.
        click(screenAt(0, 0), 0);
        mc.screen.mouseDragged(new MouseButtonEvent(0, 0, 0), 20, -10);
        mc.screen.mouseReleased(new MouseButtonEvent(0, 0, 0));
        int[] dragged = screenAt(0, 0);
        assertEquals("X: 0  Z: 0", TestGame.text(mc.frame(dragged[0] + 20, dragged[1] - 10), "X:").orElseThrow().text());

        // 67 is the C key; it recentres on the player, so screenAt's initial mapping holds again.
        mc.screen.keyPressed(new KeyEvent(67));
        assertEquals("X: 0  Z: 0", TestGame.text(frameAt(0, 0), "X:").orElseThrow().text());

        WorldMapScreen screen = (WorldMapScreen) mc.screen;
        // Thirty scroll-ups must stop at the 16x cap, and thirty scroll-downs at the 0.5x floor.
        for (int i = 0; i < 30; i++) screen.mouseScrolled(0, 0, 0, 1);
        assertEquals("Zoom: 16.0x", TestGame.text(mc.frame(0, 0), "Zoom").orElseThrow().text());
        for (int i = 0; i < 30; i++) screen.mouseScrolled(0, 0, 0, -1);
        assertEquals("Zoom: 0.5x", TestGame.text(mc.frame(0, 0), "Zoom").orElseThrow().text());
    }

    @Test
    void startWalksToTargetAtSurfaceHeightAndCancelKeepsMapOpen() throws Exception {
        openMap();
        // A stone slab from 6,2 to 10,6 at y 64 raises the surface under the target 8,4, so the
        // goal must take y 65, the surface height, rather than the player's height.
        Host.fill(mc.level, Blocks.STONE, 6, 64, 2, 10, 64, 6);
        Button start = button("Start");
        // Start's bottom edge sits 4 pixels above the screen's bottom.
        assertEquals(mc.screen.height - 4, start.getY() + start.getHeight());

        mc.frame(0, 0);
        click(new int[] {start.getX() + 1, start.getY() + 1}, 0);
        // Clicking Start with no target set must leave the state OFF.
        assertEquals(AutoWalkState.OFF, AutoWalkHandler.getState());

        click(screenAt(8, 4), 1);
        mc.frame(0, 0);
        click(new int[] {start.getX() + 1, start.getY() + 1}, 0);
        // With a target set, Start closes the screen and begins SMART_PATHING toward 8,65,4.
        assertEquals(AutoWalkState.SMART_PATHING, AutoWalkHandler.getState());
        assertNull(mc.screen);
        assertEquals(new BlockPos(8, 65, 4), PathfindingSystem.getInstance().getFinalGoal());

        Host.press(mc, InputConstants.KEY_M);
        mc.frame(0, 0);
        // When the map is reopened while a walk runs, Start is inactive; Cancel must then stop the
        // walk and leave the map open.
        assertFalse(button("Start").active);
        click(new int[] {button("Cancel").getX() + 1, button("Cancel").getY() + 1}, 0);
        assertEquals(AutoWalkState.OFF, AutoWalkHandler.getState());
        assertInstanceOf(WorldMapScreen.class, mc.screen);

        click(screenAt(8, 4), 1);
        mc.frame(0, 0);
        click(new int[] {button("Start").getX() + 1, button("Start").getY() + 1}, 0);
        // A second Start must end within 400 ticks with the player on the slab at y 65, within 1.5
        // blocks of 8.5, 4.5.
        assertTrue(TestGame.tickUntil(mc, () -> AutoWalkHandler.getState() == AutoWalkState.OFF, 400));
        assertEquals(65, player.getY());
        assertTrue(Math.hypot(player.getX() - 8.5, player.getZ() - 4.5) < 1.5);
    }
}
