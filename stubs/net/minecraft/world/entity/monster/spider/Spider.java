/* Stand-in for the game's spider (Minecraft is not served here). */
package net.minecraft.world.entity.monster.spider;

import net.minecraft.world.entity.monster.Monster;

public class Spider extends Monster {}
