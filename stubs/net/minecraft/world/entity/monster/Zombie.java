/* Stand-in for the game's zombie (Minecraft is not served here): a monster that is always hostile. */
package net.minecraft.world.entity.monster;

public class Zombie extends Monster {}
