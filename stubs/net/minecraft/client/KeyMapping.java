/* Stand-in for the game's key mapping (Minecraft is not served here): a named key that is held or not. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final Category category;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        // Only stores its arguments, whereas the game's constructor also enters the mapping in a
        // static table by name.
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    public String getName() { return name; }
    public InputConstants.Type getType() { return type; }
    public int getKey() { return key; }
    public Category getCategory() { return category; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
}
