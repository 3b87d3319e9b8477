/* Stand-in for the game's map colours (Minecraft is not served here): the RGB a block shows on a map. */
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x6A9E3C);
    public static final MapColor STONE = new MapColor(0x747474);
    public static final MapColor WATER = new MapColor(0x3C50E0);
    public static final MapColor WOOD = new MapColor(0x8A6A3A);
    public static final MapColor PLANT = new MapColor(0x207A1C);
    public static final MapColor FIRE = new MapColor(0xE84C00);
    public static final MapColor SNOW = new MapColor(0xF4F8F8);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
