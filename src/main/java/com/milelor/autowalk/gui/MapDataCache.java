package com.milelor.autowalk.gui;

import com.milelor.autowalk.AutoWalkConstants;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/**
 * Cache and generator for Minecraft world map data.
 * Scans world chunks and generates top-down block colors for map rendering.
 */
public class MapDataCache {

    // Singleton
    private static final MapDataCache INSTANCE = new MapDataCache();

    public static MapDataCache getInstance() {
        return INSTANCE;
    }

    // --- Configuration ---

    /** Maximum chunks to scan per tick (to avoid lag) */
    private static final int MAX_CHUNKS_PER_TICK = 8;

    /** Brightness factor when the south neighbor block is higher (shadow side) */
    private static final int BRIGHTNESS_LOW = 180;

    /** Brightness factor when the south neighbor block is equal (flat) */
    private static final int BRIGHTNESS_NORMAL = 220;

    /** Brightness factor when the south neighbor block is lower (light side) */
    private static final int BRIGHTNESS_HIGH = 255;

    /** Brightness factor for water blocks */
    private static final int BRIGHTNESS_LOWEST = 135;

    // --- Data Structures ---

    /** Cached map data per chunk, keyed by packed chunk position */
    private final Map<Long, ChunkMapData> chunkCache = new ConcurrentHashMap<>();

    /** Queue of chunks pending scan [chunkX, chunkZ] */
    private final Deque<long[]> scanQueue = new ArrayDeque<>();

    /**
     * Cached map data for a single chunk.
     *
     * @param colors 16x16 array of ARGB colors for each block column
     * @param heights 16x16 array of top-block Y coordinates
     */
    public record ChunkMapData(int[][] colors, int[][] heights) {
        public int getColor(int localX, int localZ) {
            return colors[localX][localZ];
        }

        public int getHeight(int localX, int localZ) {
            return heights[localX][localZ];
        }
    }

    // --- Public API ---

    /**
     * Gets cached map data for a chunk, or null if not cached.
     */
    public ChunkMapData getChunkData(int chunkX, int chunkZ) {
        return chunkCache.get(packChunkPos(chunkX, chunkZ));
    }

    /**
     * Checks if a chunk's map data is cached.
     */
    public boolean hasChunkData(int chunkX, int chunkZ) {
        return chunkCache.containsKey(packChunkPos(chunkX, chunkZ));
    }

    /**
     * Queues a region of chunks for scanning.
     * Call this when the map is opened or panned to new areas.
     *
     * @param worldMinX Minimum block X of the visible area
     * @param worldMinZ Minimum block Z of the visible area
     * @param worldMaxX Maximum block X of the visible area
     * @param worldMaxZ Maximum block Z of the visible area
     */
    public void queueChunksInArea(int worldMinX, int worldMinZ, int worldMaxX, int worldMaxZ) {
        // Arithmetic shift floors toward negative infinity, so block -1 maps to chunk -1, not 0.
        int chunkMinX = worldMinX >> 4;
        int chunkMinZ = worldMinZ >> 4;
        int chunkMaxX = worldMaxX >> 4;
        int chunkMaxZ = worldMaxZ >> 4;

        for (int cx = chunkMinX; cx <= chunkMaxX; cx++) {
            for (int cz = chunkMinZ; cz <= chunkMaxZ; cz++) {
                // Already-cached chunks are skipped, but the same uncached chunk can be queued
                // again on every call; processQueue drops repeats once the first copy is cached.
                if (!hasChunkData(cx, cz)) {
                    scanQueue.add(new long[]{cx, cz});
                }
            }
        }
    }

    /**
     * Queues chunks around the player for scanning.
     * Useful when the map first opens.
     *
     * @param radiusChunks How many chunks in each direction to queue
     */
    public void queueChunksNearPlayer(int radiusChunks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        int pcx = mc.player.blockPosition().getX() >> 4;
        int pcz = mc.player.blockPosition().getZ() >> 4;

        // Queue in rings from center outward
        scanQueue.clear();
        for (int r = 0; r <= radiusChunks; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // For r > 0 only cells on the ring's border pass, so each chunk in the square
                    // is queued exactly once, ordered by distance; r = 0 queues just the player's
                    // chunk.
                    if (r > 0 && Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    int cx = pcx + dx;
                    int cz = pcz + dz;
                    if (!hasChunkData(cx, cz)) {
                        scanQueue.add(new long[]{cx, cz});
                    }
                }
            }
        }

        AutoWalkConstants.LOGGER.debug("[MapDataCache] Queued {} chunks", scanQueue.size());
    }

    /**
     * Processes the scan queue, generating chunk map data.
     * Call this every tick or less frequently to spread work.
     *
     * @return true if there are more chunks pending
     */
    public boolean processQueue() {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) return false;

        int processed = 0;
        // Only chunks actually computed count toward the limit, so skipped entries do not use up
        // the per-tick budget.
        while (!scanQueue.isEmpty() && processed < MAX_CHUNKS_PER_TICK) {
            long[] pos = scanQueue.poll();
            int cx = (int) pos[0];
            int cz = (int) pos[1];

            // Skip if already cached or chunk not loaded
            if (!level.hasChunk(cx, cz) || hasChunkData(cx, cz)) {
                continue;
            }

            ChunkMapData data = computeChunkData(level, cx, cz);
            chunkCache.put(packChunkPos(cx, cz), data);
            processed++;
        }

        // True means work remains, even if every remaining entry will be skipped.
        return !scanQueue.isEmpty();
    }

    /**
     * Computes map data for a single chunk.
     */
    private ChunkMapData computeChunkData(Level level, int chunkX, int chunkZ) {
        int[][] colors = new int[16][16];
        int[][] heights = new int[16][16];

        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;

        // First pass: find top block positions
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = baseX + x;
                int worldZ = baseZ + z;
                heights[x][z] = findTopBlockY(level, worldX, worldZ);
            }
        }

        // Second pass: calculate colors with bevel logic
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = baseX + x;
                int worldZ = baseZ + z;
                int topY = heights[x][z];

                BlockState state = level.getBlockState(new BlockPos(worldX, topY, worldZ));
                FluidState fluid = level.getFluidState(new BlockPos(worldX, topY, worldZ));
                
                // Get base map color - use proper level-aware method for grass biome colors
                MapColor mapColor = state.getMapColor(level, new BlockPos(worldX, topY, worldZ));

                // Columns with no map colour are stored as opaque black rather than transparent.
                if (mapColor == MapColor.NONE) {
                    colors[x][z] = 0xFF000000;
                    continue;
                }

                // brightness = 180 (south higher), 220 (flat), 255 (south lower), 135 (water)
                int modifier;

                // Water ignores height comparison and always uses the darkest factor.
                if (fluid.is(FluidTags.WATER)) {
                    modifier = BRIGHTNESS_LOWEST;
                } else {
                    int southHeight;
                    if (z < 15) {
                        // South is in the current chunk
                        southHeight = heights[x][z + 1];
                    } else {
                        // South is in next chunk - query top block directly
                        southHeight = findTopBlockY(level, worldX, worldZ + 1);
                    }

                    if (topY > southHeight) {
                        modifier = BRIGHTNESS_HIGH; // Higher than south -> Light
                    } else if (topY < southHeight) {
                        modifier = BRIGHTNESS_LOW; // Lower than south -> Dark
                    } else {
                        modifier = BRIGHTNESS_NORMAL; // Flat
                    }
                }

                // Apply modifier to RGB channels
                int baseCol = mapColor.col;
                // Integer scaling per channel: a red of 200 at factor 180 gives 200 * 180 / 255 =
                // 141.
                int r = ((baseCol >> 16) & 0xFF) * modifier / 255;
                int g = ((baseCol >> 8) & 0xFF) * modifier / 255;
                int b = (baseCol & 0xFF) * modifier / 255;

                colors[x][z] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }

        return new ChunkMapData(colors, heights);
    }

    /**
     * Finds the Y coordinate of the top non-air block at a position.
     * Starts at Y=319 and walks down to Y=-64; returns -64 if only air is found.
     */
    private int findTopBlockY(Level level, int x, int z) {
        // The range is fixed at -64 to 319 and does not read the level's own height limits.
        for (int y = 319; y >= -64; y--) {
            BlockState state = level.getBlockState(new BlockPos(x, y, z));
            if (!state.isAir()) {
                return y;
            }
        }
        return -64;
    }

    /**
     * Clears all cached data.
     */
    public void clear() {
        chunkCache.clear();
        scanQueue.clear();
    }

    // --- Helpers ---

    private long packChunkPos(int x, int z) {
        // Low 32 bits hold x and high 32 bits hold z; masking stops a negative x from
        // sign-extending into z's bits.
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }
}
