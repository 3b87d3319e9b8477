/* Stand-in for the game's options (Minecraft is not served here): the vanilla key mappings and those the loaders register. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class Options {
    private static final KeyMapping.Category MOVEMENT =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "movement"));

    public final KeyMapping keyUp = key("key.forward", 87);
    public final KeyMapping keyDown = key("key.back", 83);
    public final KeyMapping keyLeft = key("key.left", 65);
    public final KeyMapping keyRight = key("key.right", 68);
    public final KeyMapping keyJump = key("key.jump", 32);
    public final KeyMapping keyShift = key("key.sneak", 340);
    public final KeyMapping keySprint = key("key.sprint", 341);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, MOVEMENT);
    public final List<KeyMapping> keyMappings =
            new ArrayList<>(List.of(keyUp, keyDown, keyLeft, keyRight, keyJump, keyShift, keySprint, keyUse));

    private static KeyMapping key(String name, int code) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, code, MOVEMENT);
    }

    /** The keyboard's part: a key going down or up reaches every mapping bound to it. */
    public void setKey(int keyCode, boolean down) {
        for (KeyMapping mapping : keyMappings) {
            if (mapping.getType() == InputConstants.Type.KEYSYM && mapping.getKey() == keyCode) mapping.setDown(down);
        }
    }
}
