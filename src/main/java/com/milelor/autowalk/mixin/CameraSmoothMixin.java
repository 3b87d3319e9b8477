/*
 * Smooths the yaw and pitch that LocalPlayer reports for the camera while PathfindingSystem is
 * active, by replacing each returned angle with a stored value that eases toward the real one.
 * Each call moves the stored angle by 8% of the remaining gap, so repeated calls converge
 * geometrically rather than jumping. Each angle resets when pathfinding stops and reseeds itself
 * from the real angle on its first active call. Yaw differences are wrapped into [-180, 180) so the
 * camera turns the short way across 0°.
 */
package com.milelor.autowalk.mixin;

import com.milelor.autowalk.pathfinding.PathfindingSystem;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LocalPlayer.class)
public class CameraSmoothMixin {

    /**
     * Per-player eased yaw returned in place of the real one; meaningful only once
     * autowalk$yawInitialized is true.
     */
    @Unique private float autowalk$smoothYaw = 0.0f;
    @Unique private float autowalk$smoothPitch = 0.0f;
    /**
     * Cleared on every inactive call so a new pathfinding run starts from the current real yaw
     * instead of an old stored value.
     */
    @Unique private boolean autowalk$yawInitialized = false;
    @Unique private boolean autowalk$pitchInitialized = false;

    // Fraction of the remaining angle difference applied per call
    @Unique private static final float SMOOTH_FACTOR = 0.08f;

    @Inject(method = "getViewYRot", at = @At("RETURN"), cancellable = true)
    private void autowalk$smoothViewYRot(float partialTick, CallbackInfoReturnable<Float> cir) {
        PathfindingSystem pf = PathfindingSystem.getInstance();
        if (!pf.isActive()) {
            autowalk$yawInitialized = false;
            return;
        }

        float actualYaw = cir.getReturnValue();

        // Seeding on the first active call, and returning the real yaw unchanged, avoids a visible
        // sweep from a stale or zero angle.
        if (!autowalk$yawInitialized) {
            autowalk$smoothYaw = actualYaw;
            autowalk$yawInitialized = true;
            return;
        }

        // Handle angle wrapping (e.g., 350° -> 10° should go through 0°, not backward)
        float diff = autowalk$wrapDegrees(actualYaw - autowalk$smoothYaw);
        // Example: smooth 350, actual 10 gives raw diff -340, wrapped to 20, so the stored yaw
        // becomes 351.6 and keeps climbing past 360 toward 370 (same direction as 10).
        autowalk$smoothYaw += diff * SMOOTH_FACTOR;

        cir.setReturnValue(autowalk$smoothYaw);
    }

    @Inject(method = "getViewXRot", at = @At("RETURN"), cancellable = true)
    private void autowalk$smoothViewXRot(float partialTick, CallbackInfoReturnable<Float> cir) {
        PathfindingSystem pf = PathfindingSystem.getInstance();
        if (!pf.isActive()) {
            autowalk$pitchInitialized = false;
            return;
        }

        float actualPitch = cir.getReturnValue();
        // Seeded from the real pitch on the first active call, as the yaw is.
        if (!autowalk$pitchInitialized) {
            autowalk$smoothPitch = actualPitch;
            autowalk$pitchInitialized = true;
            return;
        }
        float diff = actualPitch - autowalk$smoothPitch;
        // The pitch gap is used directly with no wrapping.
        autowalk$smoothPitch += diff * SMOOTH_FACTOR;

        cir.setReturnValue(autowalk$smoothPitch);
    }

    @Unique
    private static float autowalk$wrapDegrees(float degrees) {
        // Java's % keeps the dividend's sign, so the result is in (-360, 360); the two corrections
        // bring it into [-180, 180), e.g. 200 becomes -160 and -190 becomes 170.
        degrees %= 360.0f;
        if (degrees >= 180.0f) degrees -= 360.0f;
        if (degrees < -180.0f) degrees += 360.0f;
        return degrees;
    }
}
