package com.milelor.autowalk;

/**
 * Represents the current state of the auto-walk system.
 * Uses a simple state machine for predictable behavior.
 */
public enum AutoWalkState {
    /** Auto-walk is disabled */
    OFF,
    /** Auto-walking at normal speed forward */
    WALKING,
    /** Auto-walking at sprint speed forward */
    SPRINTING,
    /** Using pathfinding to smart-pathfind to a target */
    SMART_PATHING;

    /**
     * Returns true if auto-walking is active in any mode.
     */
    public boolean isActive() {
        // SMART_PATHING counts as active, so the HUD shows for pathfinding as well as forward
        // walking.
        return this != OFF;
    }

    /**
     * Returns true if the player should be walking/moving forward.
     */
    public boolean isAutoMoving() {
        // SMART_PATHING is excluded here because pathfinding steers the player instead of holding
        // forward.
        return this == WALKING || this == SPRINTING;
    }

    /**
     * Returns true if sprinting is active.
     */
    public boolean isSprinting() {
        // SMART_PATHING sprints even though it is not "auto moving"; WALKING is the only active
        // state that does not sprint.
        return this == SPRINTING || this == SMART_PATHING;
    }
}
