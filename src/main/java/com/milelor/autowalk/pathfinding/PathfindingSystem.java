/*
 * Drives the local player along a computed path one client tick at a time. startPath clears any
 * previous run and requests a route from PathCalculator. tick then picks up the finished future,
 * advances through waypoints, checks for lack of progress, and steers the view and input flags
 * toward the current waypoint. When a partial path runs out or the player is stuck, a new search
 * starts from the player's block, with recently stuck spots excluded through a timed blacklist.
 * cancel resets all state and cancels any pending search.
 */
package com.milelor.autowalk.pathfinding;

import com.milelor.autowalk.AutoWalkConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * High-level pathfinding orchestrator. Manages path calculation, stuck detection, rotation and movement inputs.
 * Singleton pattern. Rotation is turned towards each waypoint in clamped steps per tick.
 */
public final class PathfindingSystem {

    public static final PathfindingSystem INSTANCE = new PathfindingSystem();
    public static PathfindingSystem getInstance() { return INSTANCE; }

    private boolean active = false;
    /**
     * Movement intents for the current tick; setMovementInputs writes them, and cancel and each new
     * search clear them.
     */
    public volatile boolean forwardInput = false;
    public volatile boolean sprintInput = false;
    public volatile boolean jumpInput = false;
    public volatile boolean sneakInput = false;
    private float targetYaw = 0f;
    private float targetPitch = 0f;
    private boolean hasRotationTarget = false;

    /**
     * At this rate, a 90 degree turn takes 30 ticks.
     */
    private static final float MAX_ROTATION_PER_TICK = 3.0f;

    private List<BlockPos> currentPath = null;
    private int waypointIndex = 0;
    private BlockPos finalGoal = null;
    private Level currentLevel = null;
    private CompletableFuture<List<BlockPos>> pendingCalculation = null;
    private boolean calculating = false;
    /**
     * Maps a packed block position to the globalTick at which its blacklist entry expires.
     */
    private final Map<Long, Long> blacklist = new HashMap<>();
    private static final int BLACKLIST_DURATION = 1200;

    /**
     * Ring buffers of the last 60 recorded X and Z positions, indexed by historyIndex modulo the
     * array length.
     */
    private double[] positionHistoryX = new double[60];
    private double[] positionHistoryZ = new double[60];
    private int historyIndex = 0;
    private int ticksSincePathStart = 0;
    /**
     * Minimum horizontal movement, in blocks, expected across the 60-sample window before the
     * player counts as stuck.
     */
    private static final double STUCK_THRESHOLD = 0.1;
    private static final int STUCK_CHECK_INTERVAL = 60;

    private long globalTick = 0;

    /**
     * cancel also sets active to false, so active must be set again after it.
     */
    public void startPath(Level level, BlockPos start, BlockPos goal) {
        cancel();
        this.active = true;
        this.finalGoal = goal;
        this.currentLevel = level;
        this.currentPath = null;
        this.waypointIndex = 0;
        this.ticksSincePathStart = 0;
        this.historyIndex = 0;
        Arrays.fill(positionHistoryX, 0.0);

        AutoWalkConstants.LOGGER.info("[PathfindingSystem] Starting path {} -> {}", start, goal);
        beginCalculation(level, start, goal);
    }

    public void tick(LocalPlayer player) {
        if (!active || player == null) return;
        globalTick++;
        ticksSincePathStart++;

        // Prunes expired blacklist entries every 200 ticks. beginCalculation already ignores
        // expired entries, so pruning only bounds the map's size.
        if (globalTick % 200 == 0) {
            blacklist.entrySet().removeIf(e -> e.getValue() <= globalTick);
        }

        // The future is read only after isDone, so join does not block the tick; a failed or
        // cancelled future throws here and is handled by the catch.
        if (calculating && pendingCalculation != null && pendingCalculation.isDone()) {
            calculating = false;
            try {
                List<BlockPos> result = pendingCalculation.join();
                if (result == null || result.isEmpty()) {
                    AutoWalkConstants.LOGGER.warn("[PathfindingSystem] No path found, cancelling");
                    cancel();
                    return;
                }
                this.currentPath = result;
                this.waypointIndex = 0;
                this.ticksSincePathStart = 0;
                this.historyIndex = 0;
                Arrays.fill(positionHistoryX, 0.0);
                AutoWalkConstants.LOGGER.info("[PathfindingSystem] Path received: {} waypoints", result.size());
            } catch (Exception e) {
                AutoWalkConstants.LOGGER.error("[PathfindingSystem] Path calculation failed", e);
                cancel();
                return;
            }
            pendingCalculation = null;
        }

        // While a search runs, no waypoint, stuck or steering logic is applied.
        if (calculating) {
            return;
        }

        if (currentPath == null || currentPath.isEmpty()) return;

        BlockPos currentWaypoint = currentPath.get(waypointIndex);

        // Advances by at most one waypoint per tick.
        if (hasReachedWaypoint(player, currentWaypoint)) {
            waypointIndex++;
            // After the last waypoint, the run ends only if the final goal itself is reached.
            // Otherwise the path was partial, and a new search starts from the player's current
            // block.
            if (waypointIndex >= currentPath.size()) {
                if (hasReachedWaypoint(player, finalGoal)) {
                    AutoWalkConstants.LOGGER.info("[PathfindingSystem] Final goal reached!");
                    cancel();
                    return;
                }
                AutoWalkConstants.LOGGER.info("[PathfindingSystem] Partial path exhausted, repathing");
                beginCalculation(currentLevel, player.blockPosition(), finalGoal);
                return;
            }
            currentWaypoint = currentPath.get(waypointIndex);
        }

        recordPosition(player);
        // Checks every 60 ticks once a full window could exist; isStuck also waits until 60
        // samples have been recorded.
        if (ticksSincePathStart >= STUCK_CHECK_INTERVAL && ticksSincePathStart % STUCK_CHECK_INTERVAL == 0) {
            if (isStuck()) {
                AutoWalkConstants.LOGGER.warn("[PathfindingSystem] Stuck detected, blacklisting area and repathing");
                blacklistArea(player.blockPosition());
                beginCalculation(currentLevel, player.blockPosition(), finalGoal);
                return;
            }
        }

        applyRotation(player, currentWaypoint);
        setMovementInputs(player, currentWaypoint);

        if (ticksSincePathStart % 40 == 0) {
            AutoWalkConstants.LOGGER.info("[PF] wp={}/{} dest={} fwd={} spr={} yaw={}",
                    waypointIndex, currentPath.size(), currentWaypoint.toShortString(),
                    forwardInput, sprintInput, String.format("%.1f", player.getYRot()));
        }
    }

    public void cancel() {
        active = false;
        forwardInput = false;
        sprintInput = false;
        jumpInput = false;
        sneakInput = false;
        hasRotationTarget = false;
        currentPath = null;
        waypointIndex = 0;
        finalGoal = null;
        calculating = false;

        if (pendingCalculation != null) {
            pendingCalculation.cancel(true);
            pendingCalculation = null;
        }

        AutoWalkConstants.LOGGER.debug("[PathfindingSystem] Cancelled");
    }

    public boolean isActive() { return active; }
    public boolean isCalculating() { return calculating; }
    public boolean hasPath() { return currentPath != null && !currentPath.isEmpty(); }
    public List<BlockPos> getCurrentPath() { return currentPath; }
    public int getCurrentWaypointIndex() { return waypointIndex; }
    public BlockPos getFinalGoal() { return finalGoal; }

    /**
     * Returns the horizontal distance from the player to the goal block's center, or 0 when there
     * is no player or no goal.
     */
    public double getDistanceRemaining() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || finalGoal == null) return 0;
        double dx = mc.player.getX() - (finalGoal.getX() + 0.5);
        double dz = mc.player.getZ() - (finalGoal.getZ() + 0.5);
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Height is ignored: a waypoint counts as reached when the player stands in that exact block
     * or within 1.5 blocks horizontally of its center (squared distance under 2.25).
     */
    private boolean hasReachedWaypoint(LocalPlayer player, BlockPos waypoint) {
        if (player.blockPosition().equals(waypoint)) return true;
        double dx = player.getX() - (waypoint.getX() + 0.5);
        double dz = player.getZ() - (waypoint.getZ() + 0.5);
        double distSq = dx * dx + dz * dz;
        return distSq < 1.5 * 1.5;
    }

    private void applyRotation(LocalPlayer player, BlockPos waypoint) {
        double dx = (waypoint.getX() + 0.5) - player.getX();
        double dz = (waypoint.getZ() + 0.5) - player.getZ();

        // Uses a yaw where 0 faces +Z; a waypoint one block toward +X gives atan2(-1, 0) = -90
        // degrees.
        float desiredYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

        int yDiff = waypoint.getY() - player.blockPosition().getY();

        float desiredPitch;
        // Pitch is one of three fixed angles, chosen by the waypoint's height relative to the
        // player's block.
        if (yDiff >= 1) {
            desiredPitch = -10.0f;
        } else if (yDiff <= -1) {
            desiredPitch = 8.0f;
        } else {
            desiredPitch = 0.0f;
        }

        // Wrapping picks the shorter turn. For example, a desired 170 against a current -170 gives
        // a raw 340, which wraps to -20.
        float yawDiff = wrapDegrees(desiredYaw - player.getYRot());
        float pitchDiff = desiredPitch - player.getXRot();

        float yawStep = clampMagnitude(yawDiff, MAX_ROTATION_PER_TICK);
        float pitchStep = clampMagnitude(pitchDiff, MAX_ROTATION_PER_TICK);

        player.setYRot(player.getYRot() + yawStep);
        player.setXRot(player.getXRot() + pitchStep);
    }

    private void setMovementInputs(LocalPlayer player, BlockPos waypoint) {
        double dx = (waypoint.getX() + 0.5) - player.getX();
        double dz = (waypoint.getZ() + 0.5) - player.getZ();
        float desiredYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float yawDiff = Math.abs(wrapDegrees(desiredYaw - player.getYRot()));

        // Facing more than 30 degrees away stops all movement, so the clamped rotation can catch
        // up before the player walks off course.
        if (yawDiff > 30.0f) {
            forwardInput = false;
            sprintInput = false;
            jumpInput = false;
            sneakInput = false;
            return;
        }

        forwardInput = true;

        // Sprinting needs a near-straight heading, food above 6, and a next waypoint at the same
        // height as the current one.
        boolean canSprint = yawDiff < 15.0f && player.getFoodData().getFoodLevel() > 6;
        if (canSprint && waypointIndex + 1 < currentPath.size()) {
            BlockPos next = currentPath.get(waypointIndex + 1);
            int yDiff = Math.abs(next.getY() - waypoint.getY());
            canSprint = yDiff == 0;
        }
        sprintInput = canSprint;

        // Jumps when the waypoint is above the player's block, or when the player walks into a
        // wall while on the ground.
        jumpInput = waypoint.getY() > player.blockPosition().getY();

        if (!jumpInput && player.horizontalCollision && player.onGround()) {
            jumpInput = true;
        }

        sneakInput = false;
    }

    private void recordPosition(LocalPlayer player) {
        int idx = historyIndex % positionHistoryX.length;
        positionHistoryX[idx] = player.getX();
        positionHistoryZ[idx] = player.getZ();
        historyIndex++;
    }

    /**
     * Compares the newest sample with the one recorded 60 samples earlier, which is the next slot
     * to be overwritten. Only net displacement counts.
     */
    private boolean isStuck() {
        if (historyIndex < positionHistoryX.length) return false;
        int newest = (historyIndex - 1) % positionHistoryX.length;
        int oldest = historyIndex % positionHistoryX.length;
        double moveX = positionHistoryX[newest] - positionHistoryX[oldest];
        double moveZ = positionHistoryZ[newest] - positionHistoryZ[oldest];
        return Math.sqrt(moveX * moveX + moveZ * moveZ) < STUCK_THRESHOLD;
    }

    /**
     * Blacklists the 3x3 area at the player's Y level around the given block for 1200 ticks from
     * now.
     */
    private void blacklistArea(BlockPos center) {
        long expiry = globalTick + BLACKLIST_DURATION;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos bp = center.offset(dx, 0, dz);
                blacklist.put(bp.asLong(), expiry);
            }
        }
    }

    /**
     * Converts unexpired blacklist entries back into BlockPos values for PathCalculator. A running
     * search never sees entries added after this call.
     */
    private void beginCalculation(Level level, BlockPos start, BlockPos goal) {
        calculating = true;
        // tick steers nothing while the search runs, so the player stands still until it ends.
        forwardInput = sprintInput = jumpInput = sneakInput = false;
        Set<BlockPos> blacklistSet = new HashSet<>();
        for (Map.Entry<Long, Long> entry : blacklist.entrySet()) {
            if (entry.getValue() > globalTick) {
                long packed = entry.getKey();
                int bx = BlockPos.getX(packed);
                int by = BlockPos.getY(packed);
                int bz = BlockPos.getZ(packed);
                blacklistSet.add(new BlockPos(bx, by, bz));
            }
        }
        pendingCalculation = PathCalculator.findPathAsync(level, start, goal, blacklistSet);
    }

    /**
     * Java's % keeps the sign, so both adjustments are needed: 350 becomes -10 and -350 becomes
     * 10, giving a range of [-180, 180).
     */
    private static float wrapDegrees(float degrees) {
        degrees %= 360f;
        if (degrees >= 180f) degrees -= 360f;
        if (degrees < -180f) degrees += 360f;
        return degrees;
    }

    /**
     * Limits a rotation step to plus or minus maxMagnitude while keeping its sign.
     */
    private static float clampMagnitude(float value, float maxMagnitude) {
        if (value > maxMagnitude) return maxMagnitude;
        if (value < -maxMagnitude) return -maxMagnitude;
        return value;
    }
}
