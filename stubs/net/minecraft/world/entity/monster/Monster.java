/* Stand-in for the game's hostile mob base (Minecraft is not served here). */
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Entity;

public abstract class Monster extends Entity {}
