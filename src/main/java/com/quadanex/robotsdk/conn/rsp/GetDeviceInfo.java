package com.quadanex.robotsdk.conn.rsp;

/**
 * get_device_info message: the Wi-Fi the device is on and its address there.
 */
public class GetDeviceInfo {

    private String wifi_ssid;
    private String ipaddr;

    public String getWifi_ssid() {
        return wifi_ssid;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    @Override
    public String toString() {
        return "GetDeviceInfo{" +
                "wifi_ssid='" + wifi_ssid + '\'' +
                ", ipaddr='" + ipaddr + '\'' +
                '}';
    }
}
