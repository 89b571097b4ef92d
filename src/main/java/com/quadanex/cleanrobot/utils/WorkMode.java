package com.quadanex.cleanrobot.utils;

/**
 * The robot's work mode, the "workMode" number of its status message. Each cleaning kind has its
 * own running, paused, idle, going-home (recharge) and broken (going home to recharge in the
 * middle of a task, to go on later) states.
 */
public enum WorkMode {
    DEFAULT(-1), // not known yet
    IDLE(0),
    AUTO(1),
    MANUAL(2),
    AUTO_PAUSE(3),
    GO_HOME(4),
    GLOBAL_GO_HOME(5),
    GLOBAL_BROKEN(6),
    FIX_POINT(7),
    FIX_POINT_GO_HOME(8),
    NAVIGATION(9),
    NAVIGATION_PAUSE(10),
    NAVIGATION_IDLE(11),
    NAVIGATION_GO_HOME(12),
    AREA_IDLE(13),
    AREA_CLEAN(14),
    AREA_PAUSE(15),
    AREA_GO_HOME(16),
    AREA_BROKEN(17),
    SCREW_CLEAN(18),
    SCREW_GO_HOME(19),
    CORNERS_IDLE(20),
    CORNERS_CLEAN(21),
    CORNERS_PAUSE(22),
    CORNERS_GO_HOME(23),
    CORNERS_BROKEN(24),
    MOPPING_CLEAN(25),
    MOPPING_PAUSE(26),
    MOPPING_GO_HOME(27),
    MOPPING_BROKEN(28);

    private final int value;

    WorkMode(int value) {
        this.value = value;
    }

    /**
     * The mode for a status number; unknown numbers give DEFAULT.
     */
    public static WorkMode valueOf(int value) {
        for (WorkMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return DEFAULT;
    }

    // Nothing runs: the start button starts a task.
    public boolean showStart() {
        switch (this) {
            case IDLE:
            case AUTO_PAUSE:
            case NAVIGATION_PAUSE:
            case NAVIGATION_IDLE:
            case AREA_IDLE:
            case AREA_PAUSE:
            case CORNERS_IDLE:
            case CORNERS_PAUSE:
            case MOPPING_PAUSE:
                return true;
            default:
                return false;
        }
    }

    // A task runs that cannot be paused: the button stops it.
    public boolean hasNoPause() {
        switch (this) {
            case FIX_POINT:
            case NAVIGATION:
            case SCREW_CLEAN:
            case CORNERS_CLEAN:
            case AREA_BROKEN:
            case CORNERS_BROKEN:
            case MOPPING_BROKEN:
                return true;
            default:
                return false;
        }
    }

    // A task runs that can be paused.
    public boolean isCleaning() {
        switch (this) {
            case AUTO:
            case AREA_CLEAN:
            case MOPPING_CLEAN:
                return true;
            default:
                return false;
        }
    }

    public boolean isBroken() {
        switch (this) {
            case GLOBAL_BROKEN:
            case AREA_BROKEN:
            case CORNERS_BROKEN:
            case MOPPING_BROKEN:
                return true;
            default:
                return false;
        }
    }

    public boolean isRecharging() {
        switch (this) {
            case GO_HOME:
            case GLOBAL_GO_HOME:
            case FIX_POINT_GO_HOME:
            case NAVIGATION_GO_HOME:
            case AREA_GO_HOME:
            case SCREW_GO_HOME:
            case CORNERS_GO_HOME:
            case MOPPING_GO_HOME:
                return true;
            default:
                return false;
        }
    }

    // A whole-home task is on, so its full map is worth fetching.
    public boolean isNeedGetGlobalMapData() {
        switch (this) {
            case AUTO:
            case AUTO_PAUSE:
            case GLOBAL_GO_HOME:
            case GLOBAL_BROKEN:
                return true;
            default:
                return false;
        }
    }
}
