/* Stand-in for the game's zombified piglin (Minecraft is not served here): calm until angered. */
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.monster.Zombie;

public class ZombifiedPiglin extends Zombie {
    private final boolean angry;

    public ZombifiedPiglin(boolean angry) {
        this.angry = angry;
    }

    public boolean isAngry() { return angry; }
}
