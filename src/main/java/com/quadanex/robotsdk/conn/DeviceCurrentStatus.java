/*
 * Carries one snapshot of a robot's reported state: map head id, work and clean modes, battery,
 * charging, fault code, cleaning time and area, water level, dust box and mop types, task id and a
 * control string. It extends BaseRsp, so it can be passed wherever that response type is expected.
 * It implements Serializable, so instances can be written with standard Java serialization. Every
 * field is private and is read and written through its own getter and setter pair, and toString
 * renders the values for logging.
 */
package com.quadanex.robotsdk.conn;

import com.quadanex.robotsdk.conn.rsp.BaseRsp;

import java.io.Serializable;

/**
 * @description: 设备状态
 */
public class DeviceCurrentStatus extends BaseRsp implements Serializable {

    private String map_head_id;//底图head Id
    private int areaCleanFlag;//区域清扫标志位
    /**
     * Only this field gets an explicit initial value. Every other int starts at Java's default 0,
     * so for them a zero reading cannot be told apart from a field that was never set.
     */
    private int workMode = -1;//机器运行模式，-1 表示未知
    private int battary;
    private int chargeStatus;//充电状态
    private int type;//清扫模式，取值见 ServiceProtocol.MODE_TYPE_*
    private int faultCode;//故障码
    private int cleanPerference;
    private int repeatClean;
    private int cleanTime;
    private int cleanSize;
    private String control;
    private int waterlevel;//水的挡位
    private int dustBox_type;//尘盒类型
    private int mop_type;//拖布类型
    private int sweep_or_mopping;//扫地和拖地工作模式
    private int taskId;//任务ID


    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null one prints as 'null'; int fields
        // print bare, so a fresh instance shows workMode=-1 and zeros elsewhere. Fields appear in
        // declaration order, except control, which is placed after mop_type.
        return "DeviceCurrentStatus{" +
                "map_head_id='" + map_head_id + '\'' +
                ", areaCleanFlag=" + areaCleanFlag +
                ", workMode=" + workMode +
                ", battary=" + battary +
                ", chargeStatus=" + chargeStatus +
                ", type=" + type +
                ", faultCode=" + faultCode +
                ", cleanPerference=" + cleanPerference +
                ", repeatClean=" + repeatClean +
                ", cleanTime=" + cleanTime +
                ", cleanSize=" + cleanSize +
                ", waterlevel=" + waterlevel +
                ", dustBox_type=" + dustBox_type +
                ", mop_type=" + mop_type +
                ", control='" + control + '\'' +
                ", sweep_or_mopping=" + sweep_or_mopping +
                '}';
    }

    public int getSweep_or_mopping() {
        return sweep_or_mopping;
    }

    public void setSweep_or_mopping(int sweep_or_mopping) {
        this.sweep_or_mopping = sweep_or_mopping;
    }

    public String getMap_head_id() {
        return map_head_id;
    }

    public void setMap_head_id(String map_head_id) {
        this.map_head_id = map_head_id;
    }

    public int getAreaCleanFlag() {
        return areaCleanFlag;
    }

    public void setAreaCleanFlag(int areaCleanFlag) {
        this.areaCleanFlag = areaCleanFlag;
    }

    public int getWorkMode() {
        return workMode;
    }

    /**
     * Any int is stored as given, including -1, so a caller can reset the mode back to the unknown
     * marker.
     */
    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getBattary() {
        return battary;
    }

    /**
     * No range check is made here; negative or out-of-range battery readings are stored unchanged.
     */
    public void setBattary(int battary) {
        this.battary = battary;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(int faultCode) {
        this.faultCode = faultCode;
    }

    public int getCleanPerference() {
        return cleanPerference;
    }

    public void setCleanPerference(int cleanPerference) {
        this.cleanPerference = cleanPerference;
    }

    public int getRepeatClean() {
        return repeatClean;
    }

    public void setRepeatClean(int repeatClean) {
        this.repeatClean = repeatClean;
    }

    public int getCleanTime() {
        return cleanTime;
    }

    public void setCleanTime(int cleanTime) {
        this.cleanTime = cleanTime;
    }

    public int getCleanSize() {
        return cleanSize;
    }

    public void setCleanSize(int cleanSize) {
        this.cleanSize = cleanSize;
    }

    public int getWaterlevel() {
        return waterlevel;
    }

    public void setWaterlevel(int waterlevel) {
        this.waterlevel = waterlevel;
    }

    public int getDustBox_type() {
        return dustBox_type;
    }

    public void setDustBox_type(int dustBox_type) {
        this.dustBox_type = dustBox_type;
    }

    public int getMop_type() {
        return mop_type;
    }

    public void setMop_type(int mop_type) {
        this.mop_type = mop_type;
    }

    /**
     * The field is named control, but its accessors are getController and setController.
     * Bean-style tools that derive property names from accessors therefore see it as controller,
     * not control.
     */
    public String getController() {
        return control;
    }

    public void setController(String controller) {
        this.control = controller;
    }
}
