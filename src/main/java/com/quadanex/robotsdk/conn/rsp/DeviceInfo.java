/*
 * Holds one robot entry read from the cloud's device list, plus values the SDK derives or sets
 * after reading. The derived fields stay empty until the caller runs parseVersion and
 * parseDeviceStatus on each freshly read object: versionsInfo is null and online is false before
 * that. nickname, isDefault and imageRes can be changed afterwards through their setters. Versions
 * implements Serializable as well, because Java serialization of a DeviceInfo also writes its
 * versionsInfo list.
 */
package com.quadanex.robotsdk.conn.rsp;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A robot bound to the user, as listed by the cloud. Two fields arrive raw and are parsed after
 * reading: "versions" is the JSON text of the firmware versions, [{"versionName","ctrlVersion"}],
 * and "status" is the online state, 1 = online.
 */
public class DeviceInfo implements Serializable {

    private int robotId;
    private String sn;
    private String nickname;
    private int deviceType;
    private String deviceTypeStr;
    private boolean isDefault;
    private String softVersion;
    private String ctrlVersion;
    private String modeType;
    private String versions;
    private int status;

    /**
     * Null until parseVersion finds text in versions; toString prints this list, not the raw text.
     */
    private List<Versions> versionsInfo;
    /**
     * Only parseDeviceStatus sets this, so isOnline returns false until it has run.
     */
    private boolean online;
    /**
     * Only set through setImageRes in this class; 0 until then.
     */
    private int imageRes;

    public int getRobotId() {
        return robotId;
    }

    public String getSn() {
        return sn;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceTypeStr() {
        return deviceTypeStr;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getCtrlVersion() {
        return ctrlVersion;
    }

    public String getModeType() {
        return modeType;
    }

    public List<Versions> getVersionsInfo() {
        return versionsInfo;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    /**
     * Fills versionsInfo from the raw "versions" text; it stays as it was when there is none.
     */
    public void parseVersion() {
        if (versions == null || versions.isEmpty()) {
            return;
        }
        // The text "null" parses to a null array, hence the check below; malformed JSON makes Gson
        // throw JsonSyntaxException, which is not caught here.
        Versions[] list = new Gson().fromJson(versions, Versions[].class);
        if (list != null) {
            // Copied into an ArrayList because Arrays.asList gives a fixed-size list, so elements
            // can later be added or removed.
            versionsInfo = new ArrayList<>(Arrays.asList(list));
        }
    }

    public void parseDeviceStatus() {
        // Any other status, including 0 when the key is missing, gives offline; e.g. status 2
        // gives false.
        online = status == 1;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public String toString() {
        // Leaves out deviceTypeStr, imageRes and the raw versions and status.
        return "DeviceInfo{" +
                "robotId=" + robotId +
                ", sn='" + sn + '\'' +
                ", nickname='" + nickname + '\'' +
                ", deviceType=" + deviceType +
                ", isDefault=" + isDefault +
                ", softVersion='" + softVersion + '\'' +
                ", ctrlVersion='" + ctrlVersion + '\'' +
                ", modeType='" + modeType + '\'' +
                ", versionsInfo=" + versionsInfo +
                ", online=" + online +
                '}';
    }

    public static class Versions implements Serializable {

        private String versionName;
        private String ctrlVersion;

        public String getVersionName() {
            return versionName;
        }

        public String getCtrlVersion() {
            return ctrlVersion;
        }

        @Override
        public String toString() {
            return "Versions{" +
                    "versionName='" + versionName + '\'' +
                    ", ctrlVersion='" + ctrlVersion + '\'' +
                    '}';
        }
    }
}
