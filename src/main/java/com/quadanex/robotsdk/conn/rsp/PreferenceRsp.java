package com.quadanex.robotsdk.conn.rsp;

/**
 * get_preference message: suction (cleanPerfer 1..4), water (water_mode 11..14), memory map,
 * carpet boost and twice clean switches.
 */
public class PreferenceRsp {

    private int cleanPerfer;
    private int water_mode;
    private int memory_map;
    private int carpet_turbo;
    private int repeatClean;

    public int getCleanPerfer() {
        return cleanPerfer;
    }

    public int getWater_mode() {
        return water_mode;
    }

    public int getMemory_map() {
        return memory_map;
    }

    public int getCarpet_turbo() {
        return carpet_turbo;
    }

    public int getRepeatClean() {
        return repeatClean;
    }
}
