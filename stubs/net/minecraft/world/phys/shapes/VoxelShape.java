/* Stand-in for the game's collision shape (Minecraft is not served here): a full block or nothing. */
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape();
    public static final VoxelShape BLOCK = new VoxelShape();

    private VoxelShape() {}

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
