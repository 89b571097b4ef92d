package com.quadanex.robotsdk.conn.rsp;

/**
 * The device's answer to the Wi-Fi pairing data: its serial number and MAC address.
 */
public class DeviceNetWorkConfigRsp {

    private String devsn;
    private String mac;

    public String getDevsn() {
        return devsn;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "DeviceNetWorkConfigRsp{" +
                "devsn='" + devsn + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
