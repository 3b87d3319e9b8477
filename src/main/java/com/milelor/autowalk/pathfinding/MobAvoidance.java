/*
 * Collects hostile monsters near the player into spherical zones that raise path cost rather than
 * forbidding cells. createAvoidanceZones scans a box around the player once and returns a snapshot
 * list. getCombinedMultiplier then multiplies the factors of every zone covering a point, so
 * overlapping threats compound. Spiders in light, calm zombified piglins and non-creepy endermen
 * are left out.
 */
package com.milelor.autowalk.pathfinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Builds threat zones around hostile monsters.
 * Uses soft avoidance (cost multipliers) rather than hard avoidance (blacklisting).
 */
public class MobAvoidance {

    /**
     * The centre is stored as whole blocks and the radius pre-squared, so each lookup needs only
     * integer arithmetic.
     */
    public record AvoidanceZone(int centerX, int centerY, int centerZ, double coefficient, int radiusSq) {
        public double getCostMultiplier(int x, int y, int z) {
            int dx = x - centerX;
            int dy = y - centerY;
            int dz = z - centerZ;
            
            // Check if point is within the avoidance radius
            if (dx * dx + dy * dy + dz * dz <= radiusSq) {
                return coefficient;
            }
            return 1.0;
        }
    }

    private static final double MOB_COEFFICIENT = 3.0;
    private static final int MOB_RADIUS = 12;
    /**
     * 144, matched against the squared distance in getCostMultiplier.
     */
    private static final int MOB_RADIUS_SQ = MOB_RADIUS * MOB_RADIUS;

    public static List<AvoidanceZone> createAvoidanceZones(Level level, BlockPos playerPos) {
        // A missing level yields an empty list, which getCombinedMultiplier turns into a neutral
        // 1.0.
        if (level == null) return Collections.emptyList();
        
        List<AvoidanceZone> zones = new ArrayList<>();
        // The box reaches 64 blocks horizontally and 16 vertically. Example: a player at y 70
        // searches y 54 to 86.
        AABB searchBox = new AABB(
            playerPos.getX() - 64, playerPos.getY() - 16, playerPos.getZ() - 64,
            playerPos.getX() + 64, playerPos.getY() + 16, playerPos.getZ() + 64
        );

        // The null argument excludes no entity from the search; the Monster check does the
        // filtering.
        for (Entity entity : level.getEntities(null, searchBox)) {
            if (entity instanceof Monster mob) {
                // Skip non-aggressive monsters
                if (mob instanceof Spider spider) {
                    // Spiders are neutral in light
                    int brightness = level.getMaxLocalRawBrightness(spider.blockPosition());
                    // Spiders count only at brightness 7 or below; for example, 8 skips the spider
                    // and 7 adds a zone.
                    if (brightness > 7) {
                        continue;
                    }
                }
                // Zombified piglins count only while angry, and endermen only while creepy.
                if ((mob instanceof ZombifiedPiglin piglin && !piglin.isAngry()) || 
                    (mob instanceof EnderMan enderMan && !enderMan.isCreepy())) {
                    continue;
                }

                // Add avoidance zone for this monster
                zones.add(new AvoidanceZone((int) Math.floor(entity.getX()), (int) Math.floor(entity.getY()), (int) Math.floor(entity.getZ()), 
                        MOB_COEFFICIENT, MOB_RADIUS_SQ));
            }
        }
        
        return zones;
    }

    /**
     * Calculates the combined multiplier for a given XYZ location from a list of active avoidance zones.
     */
    public static double getCombinedMultiplier(List<AvoidanceZone> zones, int x, int y, int z) {
        double multiplier = 1.0;
        for (AvoidanceZone zone : zones) {
            // Example: a point inside two zones gives 3 × 3 = 9, and a point outside every zone
            // gives 1.0.
            multiplier *= zone.getCostMultiplier(x, y, z);
        }
        return multiplier;
    }
}
