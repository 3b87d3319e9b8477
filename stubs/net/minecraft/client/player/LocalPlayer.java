/*
 * Stand-in for the client's player (Minecraft is not served here), with plain physics only so that
 * steering has an effect: it walks along its yaw by the input's move vector (faster when
 * sprinting), steps up one block when jumping into a one-block rise, is blocked otherwise, and
 * falls onto the ground below. Holding the use key with food selected eats it over a fixed time.
 */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;

/**
 * Moves by whole-block checks instead of the game's box collision and velocity: it drops one block
 * per tick and climbs a one-block rise only by jumping.
 */
public class LocalPlayer extends Entity {
    private static final double WALK_SPEED = 0.2;
    private static final double SPRINT_SPEED = 0.28;
    private static final int EAT_TICKS = 32;

    public final ClientInput input;
    public boolean horizontalCollision;
    private final Minecraft minecraft;
    private final FoodData foodData = new FoodData();
    private final Inventory inventory = new Inventory();
    private float yRot;
    private float xRot;
    private boolean sprinting;
    private boolean onGround;
    private int useTicksLeft;

    public LocalPlayer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.input = new KeyboardInput(minecraft.options);
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /**
     * The partial tick is ignored here, while the game blends the previous and current yaw by it.
     */
    public float getViewYRot(float partialTick) { return yRot; }
    public float getViewXRot(float partialTick) { return xRot; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public FoodData getFoodData() { return foodData; }
    public Inventory getInventory() { return inventory; }
    public boolean isUsingItem() { return useTicksLeft > 0; }
    public boolean onGround() { return onGround; }

    public void aiStep() {
        tickEating();
        Vec2 move = input.getMoveVector();
        if (move.y <= 0) sprinting = false;
        double speed = sprinting ? SPRINT_SPEED : WALK_SPEED;
        double sin = Math.sin(Math.toRadians(yRot));
        double cos = Math.cos(Math.toRadians(yRot));
        double dx = (move.x * cos - move.y * sin) * speed;
        double dz = (move.y * cos + move.x * sin) * speed;
        horizontalCollision = !moveTo(getX() + dx, getZ()) | !moveTo(getX(), getZ() + dz);
        if (isFree(blockPosition().below())) setPos(getX(), getY() - 1, getZ());
        onGround = !isFree(blockPosition().below());
    }

    private boolean moveTo(double x, double z) {
        BlockPos feet = BlockPos.containing(x, getY(), z);
        if (isFree(feet) && isFree(feet.above())) {
            setPos(x, getY(), z);
            return true;
        }
        if (input.keyPresses.jump() && onGround && isFree(feet.above()) && isFree(feet.above(2))) {
            setPos(x, getY() + 1, z);
            return true;
        }
        return false;
    }

    private boolean isFree(BlockPos pos) {
        return !minecraft.level.getBlockState(pos).getBlock().collides();
    }

    private void tickEating() {
        ItemStack stack = inventory.getItem(inventory.getSelectedSlot());
        if (!minecraft.options.keyUse.isDown() || stack.isEmpty() || !stack.has(DataComponents.FOOD)) {
            useTicksLeft = 0;
        } else if (useTicksLeft == 0) {
            useTicksLeft = EAT_TICKS;
        } else if (--useTicksLeft == 0) {
            foodData.eat(stack.get(DataComponents.FOOD));
            stack.shrink(1);
        }
    }
}
