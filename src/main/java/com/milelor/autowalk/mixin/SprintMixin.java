/*
 * Keeps the local player sprinting after every movement step while AutoWalkHandler asks for it,
 * provided the food level is above 6.
 */
package com.milelor.autowalk.mixin;

import com.milelor.autowalk.input.AutoWalkHandler;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forces sprint state after each player AI step while the auto-walk
 * handler requests it.
 */
@Mixin(LocalPlayer.class)
public class SprintMixin {

    @Inject(method = "aiStep", at = @At("TAIL"))
    private void autowalk$afterAiStep(CallbackInfo ci) {
        if (AutoWalkHandler.shouldForceSprint()) {
            LocalPlayer self = (LocalPlayer) (Object) this;
            // setSprinting is called only when the player is not already sprinting.
            if (!self.isSprinting()) {
                // Only force sprint if we have enough food
                int foodLevel = self.getFoodData().getFoodLevel();
                // Food level 6 or below never starts a sprint here; for example, 7 sets sprinting
                // and 6 leaves it off.
                if (foodLevel > 6) {
                    self.setSprinting(true);
                }
            }
        }
    }
}
