/*
 * After the vanilla keyboard tick, merges the pathfinding system's forward, jump, sneak and sprint
 * requests into the player's key state by OR-ing them with the physical keys while pathfinding is
 * active. Backward, left and right come only from the keyboard. The movement vector is then
 * rebuilt from the merged keys so it agrees with keyPresses.
 */
package com.milelor.autowalk.mixin;

import com.milelor.autowalk.pathfinding.PathfindingSystem;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardInput.class)
public abstract class KeyboardInputMixin extends ClientInput {

    /**
     * TAIL placement means vanilla has already filled keyPresses and moveVector from the physical
     * keys, and both are overwritten here.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void autowalk$afterTick(CallbackInfo ci) {
        PathfindingSystem pf = PathfindingSystem.getInstance();
        if (!pf.isActive()) return;

        // Combine pathfinding inputs with the physical keyboard state
        boolean forward = pf.forwardInput || keyPresses.forward();
        boolean backward = keyPresses.backward();
        boolean left = keyPresses.left();
        boolean right = keyPresses.right();
        boolean jump = pf.jumpInput || keyPresses.jump();
        boolean sneak = pf.sneakInput || keyPresses.shift();
        boolean sprint = pf.sprintInput || keyPresses.sprint();

        // Apply modified inputs
        this.keyPresses = new Input(
            forward, backward, left, right, jump, sneak, sprint
        );

        // Recalculate moveVector from the combined inputs
        float forwardImpulse = forward == backward ? 0 : forward ? 1 : -1;
        float strafeImpulse = left == right ? 0 : left ? 1 : -1;
        
        // Vec2 holds (strafe, forward); opposing keys cancel to 0. Example: forward and left held
        // gives (1, 1), normalized to about (0.707, 0.707), so diagonal movement has the same
        // length as straight movement.
        this.moveVector = new Vec2(strafeImpulse, forwardImpulse).normalized();
    }
}
