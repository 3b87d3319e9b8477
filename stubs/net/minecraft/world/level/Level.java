/*
 * Stand-in for the game's world (Minecraft is not served here): the blocks and entities a run puts
 * in it. Unset cells are air; a chunk is loaded once a block is set in it. Light is plain sky
 * light: full under open sky, none under a roof.
 */
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class Level {
    private final Map<Long, BlockState> blocks = new ConcurrentHashMap<>();
    private final Set<Long> chunks = ConcurrentHashMap.newKeySet();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos.asLong(), state);
        chunks.add(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.contains(chunkKey(chunkX, chunkZ));
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return entities.stream()
                .filter(e -> e != except && box.contains(e.getX(), e.getY(), e.getZ()))
                .toList();
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        for (int y = pos.getY() + 1; y <= getMaxY(); y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).getBlock().collides()) return 0;
        }
        return 15;
    }

    public int getMinY() { return -64; }
    public int getMaxY() { return 319; }

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }
}
