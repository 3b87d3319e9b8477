/* Stand-in for the keyboard's input (Minecraft is not served here): tick reads the movement keys from the options. */
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

/**
 * Each tick rebuilds the key state from the options and a unit move vector; opposite keys cancel.
 */
public class KeyboardInput extends ClientInput {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick() {
        keyPresses = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(),
                options.keySprint.isDown());
        float forward = keyPresses.forward() == keyPresses.backward() ? 0 : keyPresses.forward() ? 1 : -1;
        float strafe = keyPresses.left() == keyPresses.right() ? 0 : keyPresses.left() ? 1 : -1;
        moveVector = new Vec2(strafe, forward).normalized();
    }
}
