/*
 * Holds one cleaning record from the reply and three display fields for a record list. Reply
 * fields have getters only; flag, titleTime and dataTime start at 0 and null and change only
 * through their setters.
 */
package com.quadanex.robotsdk.conn.rsp;

/**
 * One cleaning record. beginTime is in seconds, totalArea in hundredths of m², cleanTime and
 * cleanRate in minutes; sweepMapUrl is the record's map file. flag, titleTime and dataTime are
 * filled in by the record list: flag 1 marks a section title row.
 */
public class SweepRecord {

    private int taskId;
    /**
     * Seconds, hence long; multiply by 1000 for Java millisecond APIs, e.g. 3600 becomes 3,600,000
     * ms.
     */
    private long beginTime;
    private String sweepMapUrl;
    private int cleanTime;
    /**
     * Divide by 100 for square metres, e.g. 2350 is 23.50 m².
     */
    private int totalArea;
    private String mapName;
    private String planName;
    private int cleanType;
    private int cleanPerfer;
    private int repeatClean;
    private int cleanRate;
    /**
     * 0 by default, so every record from the reply counts as a data row until the list sets 1 on
     * its title rows.
     */
    private int flag;
    private String titleTime;
    private String dataTime;

    public int getTaskId() {
        return taskId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public String getSweepMapUrl() {
        return sweepMapUrl;
    }

    public int getCleanTime() {
        return cleanTime;
    }

    public int getTotalArea() {
        return totalArea;
    }

    public String getMapName() {
        return mapName;
    }

    public String getPlanName() {
        return planName;
    }

    public int getCleanType() {
        return cleanType;
    }

    public int getCleanPerfer() {
        return cleanPerfer;
    }

    public int getRepeatClean() {
        return repeatClean;
    }

    public int getCleanRate() {
        return cleanRate;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTitleTime() {
        return titleTime;
    }

    public void setTitleTime(String titleTime) {
        this.titleTime = titleTime;
    }

    public String getDataTime() {
        return dataTime;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    @Override
    public String toString() {
        // Leaves out the map URL, names, preference and the two display texts.
        return "SweepRecord{" +
                "taskId=" + taskId +
                ", beginTime=" + beginTime +
                ", cleanTime=" + cleanTime +
                ", totalArea=" + totalArea +
                ", cleanType=" + cleanType +
                ", flag=" + flag +
                '}';
    }
}
