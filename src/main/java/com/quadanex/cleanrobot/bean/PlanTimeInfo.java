package com.quadanex.cleanrobot.bean;

/**
 * A plan's repeat days as a weekday bit mask (bit 0 = Sunday).
 */
public class PlanTimeInfo {

    private int weekday;

    public int getWeekday() {
        return weekday;
    }
}
