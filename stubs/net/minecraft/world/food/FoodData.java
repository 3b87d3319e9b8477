/* Stand-in for the player's hunger (Minecraft is not served here): a food level from 0 to 20. */
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    public void eat(int nutrition) {
        foodLevel = Math.min(20, foodLevel + nutrition);
    }
}
