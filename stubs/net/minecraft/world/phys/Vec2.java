/* Stand-in for the game's 2D vector (Minecraft is not served here): x is strafe, y is forward for movement. */
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0, 0);

    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2 normalized() {
        float length = (float) Math.sqrt(x * x + y * y);
        return length < 1.0E-4f ? ZERO : new Vec2(x / length, y / length);
    }
}
