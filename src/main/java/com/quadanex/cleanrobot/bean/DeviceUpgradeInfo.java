/*
 * Holds read-only version data for the device. The system fields give what is installed, and the
 * ota fields give the firmware on offer for the same parts. Versions stay strings, exactly as
 * sent. There are no setters, so any value the message did not set stays null or 0.
 */
package com.quadanex.cleanrobot.bean;

/**
 * upgrade_packet_info message: the device's installed versions and the firmware on offer
 * (otaMcuVersion / otaWifiVersion); newVersion 1 = an upgrade is available.
 */
public class DeviceUpgradeInfo {

    private String otaMcuVersion;
    private String otaWifiVersion;
    private String ctrlVersion;
    private int forceUpgrade;
    private String systemMcuVersion;
    private String systemVersion;
    private String systemWifiVersion;
    /**
     * It is 0 when never set, which is not the 1 that marks an upgrade.
     */
    private int newVersion;

    public String getOtaMcuVersion() {
        return otaMcuVersion;
    }

    public String getOtaWifiVersion() {
        return otaWifiVersion;
    }

    public String getCtrlVersion() {
        return ctrlVersion;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }

    public String getSystemMcuVersion() {
        return systemMcuVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getSystemWifiVersion() {
        return systemWifiVersion;
    }

    public int getNewVersion() {
        return newVersion;
    }
}
