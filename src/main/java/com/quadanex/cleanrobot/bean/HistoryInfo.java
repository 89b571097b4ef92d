package com.quadanex.cleanrobot.bean;

/**
 * One cleaning task of a device record: the task and the map it ran on.
 */
public class HistoryInfo {

    private int mapId;
    private int taskId;

    public int getMapId() {
        return mapId;
    }

    public int getTaskId() {
        return taskId;
    }

    @Override
    public String toString() {
        return "HistoryInfo{" +
                "mapId=" + mapId +
                ", taskId=" + taskId +
                '}';
    }
}
