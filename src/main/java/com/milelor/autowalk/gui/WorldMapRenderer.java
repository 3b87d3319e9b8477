package com.milelor.autowalk.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.milelor.autowalk.AutoWalkConstants;
import com.milelor.autowalk.pathfinding.PathfindingSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders the world map texture using cached chunk data.
 * Maintains a NativeImage buffer that gets uploaded to a DynamicTexture.
 */
public class WorldMapRenderer {

    // --- Configuration ---

    /** Texture size (512x512 pixels) */
    private static final int TEX_SIZE = 512;

    /** Radius around the player queued for scanning on creation */
    private static final int SCAN_RADIUS = 16; // chunks

    /** Texture identifier */
    private static final Identifier MAP_TEXTURE_ID =
            Identifier.fromNamespaceAndPath(AutoWalkConstants.MOD_ID, "dynamic/world_map");

    // --- State ---

    private final MapDataCache cache;
    /**
     * Registered with the texture manager under MAP_TEXTURE_ID; render() draws by that id, not
     * through this field.
     */
    private DynamicTexture mapTexture;
    private boolean textureDirty = true;
    private boolean registered = false;
    private int tickCount = 0;

    /** Center of the map in world coordinates */
    private double centerX;
    /**
     * Both centre values stay 0 if no player exists when the renderer is built.
     */
    private double centerZ;

    /** Zoom level in pixels per block */
    private float zoom = 2.0f;

    /** Zoom limits */
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 16.0f;

    /** Texture Capture State (to prevent sliding/flickering) */
    private double texCenterX;
    /**
     * The centre and zoom used for the last texture rebuild; markers and the path are placed with
     * these so they line up with the drawn image, not the live pan/zoom.
     */
    private double texCenterZ;
    private float texZoom;

    /** Targeted coordinate (right-click marker) */
    private BlockPos targetPos = null;

    /** Size of the map display area at the last render, to scale drags from screen to texture pixels */
    private int displayWidth = TEX_SIZE;
    private int displayHeight = TEX_SIZE;

    // --- Construction ---

    public WorldMapRenderer() {
        this.cache = MapDataCache.getInstance();

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            centerX = mc.player.getX();
            centerZ = mc.player.getZ();
        }

        // Create dynamic texture immediately
        this.mapTexture = new DynamicTexture("autowalk_map", TEX_SIZE, TEX_SIZE, false);

        // Register the texture with the texture manager
        mc.getTextureManager().register(MAP_TEXTURE_ID, mapTexture);
        this.registered = true;

        // Initialize capture state for map texture
        texCenterX = centerX;
        texCenterZ = centerZ;
        // Starts equal to the live values so markers are placed correctly before the first
        // rebuild.
        texZoom = zoom;

        // Queue chunks for scanning
        cache.queueChunksNearPlayer(SCAN_RADIUS);

        // Initial fill to avoid empty texture
        NativeImage pixels = mapTexture.getPixels();
        if (pixels != null) {
            for (int x = 0; x < TEX_SIZE; x++) {
                for (int y = 0; y < TEX_SIZE; y++) {
                    // Dark background
                    pixels.setPixel(x, y, 0xFF1A1A2E);
                }
            }
            mapTexture.upload();
            AutoWalkConstants.LOGGER.info("[WorldMapRenderer] Initial texture uploaded ({}x{})", TEX_SIZE, TEX_SIZE);
        } else {
            AutoWalkConstants.LOGGER.error("[WorldMapRenderer] getPixels() returned null!");
        }

        AutoWalkConstants.LOGGER.info("[WorldMapRenderer] Created, center=({}, {})", centerX, centerZ);
    }

    // --- Update ---

    /**
     * Updates the map for the current frame.
     * Queues visible chunks, processes the chunk queue and rebuilds the texture.
     */
    public void tick() {
        tickCount++;

        // Queue chunks covering the visible texture area
        double worldLeft = centerX - (TEX_SIZE / 2.0) / zoom;
        // The visible area is TEX_SIZE / zoom blocks wide: at zoom 2, 256 blocks centred on
        // centerX.
        double worldTop = centerZ - (TEX_SIZE / 2.0) / zoom;
        double worldRight = centerX + (TEX_SIZE / 2.0) / zoom;
        double worldBottom = centerZ + (TEX_SIZE / 2.0) / zoom;
        // The int casts truncate toward zero, so at negative coordinates the edge can round one
        // block inward; queued chunks may then stop one short on those sides.
        cache.queueChunksInArea((int) worldLeft, (int) worldTop, (int) worldRight, (int) worldBottom);

        // Process queued chunks
        cache.processQueue();

        // Rebuild texture every tick
        rebuildTexture();
        // The texture is rebuilt every tick whatever textureDirty says, so the flag has no effect
        // on drawing.
        textureDirty = false;
    }

    // --- Rendering ---

    /**
     * Renders the map to the screen at the specified location and size.
     *
     * @param graphics GUI graphics context
     * @param mapX Screen X of map area's top-left corner
     * @param mapY Screen Y of map area's top-left corner
     * @param mapWidth Width of the map display area
     * @param mapHeight Height of the map display area
     */
    public void render(GuiGraphicsExtractor graphics, int mapX, int mapY, int mapWidth, int mapHeight) {
        displayWidth = mapWidth;
        displayHeight = mapHeight;
        // Render the map texture into the allocated map area (mapWidth x mapHeight)
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                MAP_TEXTURE_ID,
                mapX, mapY,  // Destination X, Y
                0, 0,  // UV (top-left of source texture)
                mapWidth, mapHeight,  // Destination size (map area size)
                mapWidth, mapHeight  // Texture size passed as map area size
        );

        // Draw player marker
        renderPlayerMarker(graphics, mapX, mapY, mapWidth, mapHeight);

        // Draw target marker (red cross)
        renderTargetMarker(graphics, mapX, mapY, mapWidth, mapHeight);

        // Draw pathfinding route
        renderPathOverlay(graphics, mapX, mapY, mapWidth, mapHeight);
    }

    /**
     * Rebuilds the texture based on visible chunks.
     */
    private void rebuildTexture() {
        NativeImage pixels = mapTexture.getPixels();
        if (pixels == null) return;

        // Update capture state when actually redrawing to keep markers aligned
        texCenterX = centerX;
        texCenterZ = centerZ;
        texZoom = zoom;

        // Calculate world bounds of the visible texture area
        double worldLeft = centerX - (TEX_SIZE / 2.0) / zoom;
        double worldTop = centerZ - (TEX_SIZE / 2.0) / zoom;

        int chunksRendered = 0;
        int pixelsSet = 0;

        // Render each pixel - track which chunks we actually draw
        for (int px = 0; px < TEX_SIZE; px++) {
            for (int pz = 0; pz < TEX_SIZE; pz++) {
                // Convert pixel to world coordinate
                int worldX = (int) Math.floor(worldLeft + px / zoom);
                int worldZ = (int) Math.floor(worldTop + pz / zoom);

                int chunkX = worldX >> 4;
                int chunkZ = worldZ >> 4;

                // Masking gives 0-15 even for negative coordinates, matching the chunk index from
                // the shift above.
                int localX = worldX & 0xF;
                int localZ = worldZ & 0xF;

                MapDataCache.ChunkMapData chunkData = cache.getChunkData(chunkX, chunkZ);
                int color;

                if (chunkData != null) {
                    color = chunkData.getColor(localX, localZ);
                    chunksRendered++;
                } else {
                    // Dark background for unscanned chunks (0xFF1A1A2E)
                    color = 0xFF1A1A2E;
                }

                pixels.setPixel(px, pz, color);
                pixelsSet++;
            }
        }

        // Must call upload() to update the GPU texture
        mapTexture.upload();

        // Debug logging every 40 ticks
        if (tickCount % 40 == 0) {
            AutoWalkConstants.LOGGER.debug("[WorldMapRenderer] rebuildTexture: {}px set, {} chunk-pixel hits",
                    pixelsSet, chunksRendered);
        }
    }

    private static final Identifier PLAYER_MARKER_TEXTURE =
            Identifier.fromNamespaceAndPath(AutoWalkConstants.MOD_ID, "textures/map_player.png");

    /**
     * Renders the player position marker (image-based arrow).
     */
    private void renderPlayerMarker(GuiGraphicsExtractor graphics, int mapX, int mapY, int mapWidth, int mapHeight) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        int[] screen = worldToScreen(mc.player.getX(), mc.player.getZ(),
                mapX, mapY, mapWidth, mapHeight);
        int cx = screen[0];
        int cy = screen[1];

        // Skip if off screen
        if (cx < mapX - 20 || cx >= mapX + mapWidth + 20 ||
                cy < mapY - 20 || cy >= mapY + mapHeight + 20) {
            return;
        }

        // Get facing direction (Y rotation)
        float yaw = mc.player.getYRot();

        // Scale factor: at least 2.0, growing with zoom
        float scale = Math.max(2.0f, zoom * 0.8f);

        graphics.pose().pushMatrix();

        // Translate to player pos
        graphics.pose().translate(cx, cy);

        // Rotate (PI to turn 180deg)
        graphics.pose().rotate((float) (Math.toRadians(yaw) + Math.PI));
        graphics.pose().scale(scale, scale);

        // Center pivot (8x8 texture)
        graphics.pose().translate(-4.0f, -4.0f);

        // Draw the png: src 8x8, dest 8x8 (scaled by matrix)
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            PLAYER_MARKER_TEXTURE,
            0, 0, // x, y
            0, 0, // u, v (top-left of png)
            8, 8, // width, height
            8, 8  // texture width, texture height
        );

        graphics.pose().popMatrix();
    }

    /**
     * Renders target marker (red cross with black end caps).
     */
    private void renderTargetMarker(GuiGraphicsExtractor graphics, int mapX, int mapY, int mapWidth, int mapHeight) {
        if (targetPos == null) return;

        int[] screen = worldToScreen(targetPos.getX() + 0.5, targetPos.getZ() + 0.5,
                mapX, mapY, mapWidth, mapHeight);
        int sx = screen[0];
        int sz = screen[1];

        int s = 6; // Size
        int color = 0xFFFF0000;

        // Draw red cross
        graphics.fill(sx - s, sz - 1, sx + s + 1, sz + 2, color); // Horizontal
        graphics.fill(sx - 1, sz - s, sx + 2, sz + s + 1, color); // Vertical

        // Draw black caps at the ends of the cross
        graphics.fill(sx - s - 1, sz - 1, sx - s, sz + 2, 0xFF000000); // Left
        graphics.fill(sx + s + 1, sz - 1, sx + s + 2, sz + 2, 0xFF000000); // Right
        graphics.fill(sx - 1, sz - s - 1, sx + 2, sz - s, 0xFF000000); // Top
        graphics.fill(sx - 1, sz + s + 1, sx + 2, sz + s + 2, 0xFF000000); // Bottom
    }

    /**
     * Renders the pathfinding route from the current waypoint to the target.
     * Uses dashes (8px dash, 5px gap) with a thickness that scales with zoom.
     */
    private void renderPathOverlay(GuiGraphicsExtractor graphics, int mapX, int mapY, int mapWidth, int mapHeight) {
        PathfindingSystem pf = PathfindingSystem.getInstance();
        if (pf.hasPath()) {
            List<BlockPos> path = pf.getCurrentPath();
            int idx = pf.getCurrentWaypointIndex();

            // Draw lines between consecutive waypoints with dashed style
            int dashLen = 8;
            int gapLen = 5;
            int totalPattern = dashLen + gapLen;
            // The counter carries across segments so the dash pattern runs on through waypoint
            // corners.
            int pixelCounter = 0;

            // Dynamic width: min 2px, scales with zoom
            int lineThickness = Math.max(2, (int)(texZoom * 0.4f));

            // Segments start at the current waypoint, so already-passed parts are not drawn; a
            // path of one point draws nothing.
            for (int i = Math.max(0, idx); i < path.size() - 1; i++) {
                BlockPos from = path.get(i);
                BlockPos to = path.get(i + 1);

                // Convert world to screen coordinates using the texture capture state
                // The line should match the TEXTURE content, not the future map state
                int[] s1 = worldToScreen(from.getX() + 0.5, from.getZ() + 0.5,
                        mapX, mapY, mapWidth, mapHeight);
                int[] s2 = worldToScreen(to.getX() + 0.5, to.getZ() + 0.5,
                        mapX, mapY, mapWidth, mapHeight);

                int x1 = s1[0], y1 = s1[1];
                int x2 = s2[0], y2 = s2[1];

                // Draw dashed line using Bresenham with pattern tracking
                int dx = Math.abs(x2 - x1);
                int dy = Math.abs(y2 - y1);
                int sx = x1 < x2 ? 1 : -1;
                int sy = y1 < y2 ? 1 : -1;
                int err = dx - dy;

                int steps = Math.max(dx, dy);
                // steps bounds the loop as a safeguard; the break below ends it when the endpoint
                // is reached.
                for (int step = 0; step <= steps; step++) {
                    // Check if we're in a dash or gap based on pixel counter
                    boolean inDash = (pixelCounter % totalPattern) < dashLen;

                    // Each pixel is clipped to the map area so off-map parts of the route are not
                    // drawn.
                    if (inDash && x1 >= mapX && x1 < mapX + mapWidth &&
                            y1 >= mapY && y1 < mapY + mapHeight) {

                        // Center the line
                        int half = lineThickness / 2;
                        // Draw shadow/outline for visibility
                        graphics.fill(x1 - half - 1, y1 - half - 1,
                                x1 + half + 1, y1 + half + 1, 0xBB660000);
                        // Draw main line color (ARGB)
                        graphics.fill(x1 - half, y1 - half,
                                x1 + half, y1 + half, 0xEEDD2222);
                    }

                    pixelCounter++;

                    if (x1 == x2 && y1 == y2) break;

                    int e2 = 2 * err;
                    if (e2 > -dy) {
                        err -= dy;
                        x1 += sx;
                    }
                    if (e2 < dx) {
                        err += dx;
                        y1 += sy;
                    }
                }
            }
        }
    }

    // --- Coordinate Conversion ---

    /**
     * Converts world coordinates to screen coordinates.
     */
    private int[] worldToScreen(double worldX, double worldZ,
                                int mapX, int mapY, int mapWidth, int mapHeight) {
        // Use the CAPTURED center and zoom from the last texture rebuild
        // This ensures markers align with the static texture image
        double worldLeft = texCenterX - (TEX_SIZE / 2.0) / texZoom;
        double worldTop = texCenterZ - (TEX_SIZE / 2.0) / texZoom;

        // Convert to texture pixel position using captured zoom
        double texPx = (worldX - worldLeft) * texZoom;
        double texPz = (worldZ - worldTop) * texZoom;

        // Convert texture pixel to screen
        int sx = mapX + (int)(texPx * mapWidth / TEX_SIZE);
        int sz = mapY + (int)(texPz * mapHeight / TEX_SIZE);

        return new int[]{sx, sz};
    }

    /**
     * Applies height-based shading to a base color.
     * Higher blocks are brighter, lower blocks are darker.
     */
    private int applyHeightShading(int color, int height) {
        // Map height (-64 to 319) to brightness factor, clamped to 0.3 to 1.2
        float factor = Mth.clamp((height + 64) / 384.0f, 0.3f, 1.2f);

        int a = (color >> 24) & 0xFF;
        int r = Mth.clamp((int)(((color >> 16) & 0xFF) * factor), 0, 255);
        int g = Mth.clamp((int)(((color >> 8) & 0xFF) * factor), 0, 255);
        int b = Mth.clamp((int)((color & 0xFF) * factor), 0, 255);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // --- Public API ---

    /**
     * Moves the map center by a screen delta and marks the texture dirty.
     */
    public void pan(double deltaX, double deltaZ) {
        // Scales screen to texture pixels, then divides by zoom, so the map stays under the cursor
        // at any zoom and display size.
        centerX -= deltaX * TEX_SIZE / displayWidth / zoom;
        centerZ -= deltaZ * TEX_SIZE / displayHeight / zoom;
        textureDirty = true;
    }

    /**
     * Multiplies the zoom level by a factor, clamped to the zoom limits.
     */
    public void zoomBy(float factor) {
        // Clamped to 0.5-16, so the visible span stays between 1024 and 32 blocks.
        zoom = Mth.clamp(zoom * factor, MIN_ZOOM, MAX_ZOOM);
        textureDirty = true;
    }

    /**
     * Gets the current zoom level.
     */
    public float getZoom() {
        return zoom;
    }

    /**
     * Sets the target coordinate for display.
     */
    public void setTarget(BlockPos pos) {
        this.targetPos = pos;
    }

    /**
     * Returns the current target coordinate.
     */
    public BlockPos getTarget() {
        return targetPos;
    }

    /**
     * Converts screen coordinates to world coordinates.
     */
    public BlockPos screenToWorld(int screenX, int screenY,
                                  int mapX, int mapY, int mapWidth, int mapHeight) {
        // Convert screen to texture pixel
        double texX = ((screenX - mapX) * TEX_SIZE / (double) mapWidth);
        double texZ = ((screenY - mapY) * TEX_SIZE / (double) mapHeight);

        // Convert texture pixel to world coordinate
        // Use LIVE values for user interaction
        double worldLeft = centerX - (TEX_SIZE / 2.0) / zoom;
        double worldTop = centerZ - (TEX_SIZE / 2.0) / zoom;

        int worldX = (int) Math.floor(worldLeft + texX / zoom);
        int worldZ = (int) Math.floor(worldTop + texZ / zoom);

        // Return with placeholder Y
        return new BlockPos(worldX, 0, worldZ);
    }

    /**
     * Recenters the map on the player.
     */
    public void centerOnPlayer() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            centerX = mc.player.getX();
            centerZ = mc.player.getZ();
            textureDirty = true;
        }
    }

    /**
     * Closes and disposes the renderer.
     */
    public void close() {
        AutoWalkConstants.LOGGER.debug("[WorldMapRenderer] Closing renderer");
        if (mapTexture != null) {
            // Frees the texture; the id stays registered with the texture manager.
            mapTexture.close();
            mapTexture = null;
        }
        registered = false;
    }
}
