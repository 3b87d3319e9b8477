/* Stand-in for the game's enderman (Minecraft is not served here): creepy once provoked. */
package net.minecraft.world.entity.monster;

public class EnderMan extends Monster {
    private final boolean creepy;

    public EnderMan(boolean creepy) {
        this.creepy = creepy;
    }

    public boolean isCreepy() { return creepy; }
}
