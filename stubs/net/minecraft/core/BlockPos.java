/* Stand-in for the game's block position (Minecraft is not served here): a value class that packs into a long. */
package net.minecraft.core;

/**
 * An immutable position with no Vec3i parent or mutable variant, unlike the game's.
 */
public final class BlockPos {
    // asLong layout: x in the top 26 bits, z in the next 26, y in the low 12, each two's complement.
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos north() { return offset(0, 0, -1); }
    public BlockPos south() { return offset(0, 0, 1); }
    public BlockPos east() { return offset(1, 0, 0); }
    public BlockPos west() { return offset(-1, 0, 0); }

    public long asLong() {
        long mask = (1L << XZ_BITS) - 1;
        return ((x & mask) << (XZ_BITS + Y_BITS)) | ((z & mask) << Y_BITS) | (y & ((1L << Y_BITS) - 1));
    }

    public static int getX(long packed) { return (int) (packed >> (XZ_BITS + Y_BITS)); }
    public static int getY(long packed) { return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)); }
    public static int getZ(long packed) { return (int) (packed << XZ_BITS >> (64 - XZ_BITS)); }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        // Hashes the packed long, while the game's hash mixes the three coordinates
        // arithmetically, so hash values differ.
        return Long.hashCode(asLong());
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
