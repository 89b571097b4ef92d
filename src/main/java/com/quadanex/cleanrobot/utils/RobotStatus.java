/*
 * Keeps the latest reported state of the robot (battery, charging, work mode, fault, cleaning
 * settings and task) in one process-wide object. getInstance creates that object on first use, and
 * update copies a DeviceCurrentStatus snapshot into it field by field. description turns the
 * fields into readable text headed by the cached device nickname.
 */
package com.quadanex.cleanrobot.utils;

import com.quadanex.robotsdk.conn.DeviceCurrentStatus;

public class RobotStatus {

    public int did;
    public String map_head_id;
    public int battary;
    public WorkMode workMode;
    public int chargeStatus;
    public int type;
    public int faultCode;
    public int cleanPerference;
    public int taskId;
    public int cleanTime;
    public int cleanSize;
    public int waterlevel;
    public int dustBox_type;
    public int mop_type;
    public int repeatClean;
    public int areaCleanFlag;
    public String control;
    /**
     * The unmapped work-mode code, kept alongside the enum form that WorkMode.valueOf produces.
     */
    private int rawWorkMode = -1;

    public RobotStatus() {
        // Starts in the DEFAULT mode until the first update.
        workMode = WorkMode.DEFAULT;
    }

    public static RobotStatus sInstance;

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static RobotStatus getInstance() {
        if (sInstance == null) {
            sInstance = new RobotStatus();
        }
        return sInstance;
    }

    public void update(DeviceCurrentStatus status) {
        // Writes go to the shared instance and not to this, so calling update on any instance
        // refreshes getInstance().
        getInstance().did = status.getDid();
        getInstance().map_head_id = status.getMap_head_id();
        getInstance().areaCleanFlag = status.getAreaCleanFlag();
        getInstance().rawWorkMode = status.getWorkMode();
        getInstance().workMode = WorkMode.valueOf(status.getWorkMode());
        getInstance().battary = status.getBattary();
        getInstance().chargeStatus = status.getChargeStatus();
        getInstance().type = status.getType();
        getInstance().faultCode = status.getFaultCode();
        getInstance().cleanPerference = status.getCleanPerference();
        getInstance().repeatClean = status.getRepeatClean();
        getInstance().cleanTime = status.getCleanTime();
        getInstance().cleanSize = status.getCleanSize();
        getInstance().waterlevel = status.getWaterlevel();
        getInstance().dustBox_type = status.getDustBox_type();
        getInstance().mop_type = status.getMop_type();
        getInstance().control = status.getController();
        getInstance().taskId = status.getTaskId();
    }

    public String description() {
        String result = "设备ID:" + did + " , mapID" +
                map_head_id + " , taskId" + taskId + "\n" +
                "工作模式:" + workMode + ",错误码:" + faultCode + "\n" +
                "电量:" + battary + " 充电状态:" + chargeStatus + "\n" +
                " 风机:" + cleanPerference + " 水量:" + waterlevel + " 尘盒:" + dustBox_type +
                " 拖布:" + mop_type + "\n";
        // Reads this instance's fields and puts the nickname from AppCache.deviceInfo on the first
        // line.
        return AppCache.deviceInfo.getNickname() + "\n" + result;
    }
}
