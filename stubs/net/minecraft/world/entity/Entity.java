/* Stand-in for the game's entity (Minecraft is not served here): a position in the world. */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public class Entity {
    private double x;
    private double y;
    private double z;

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }
}
