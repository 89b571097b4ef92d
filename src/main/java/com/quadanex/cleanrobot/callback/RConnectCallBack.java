package com.quadanex.cleanrobot.callback;

/**
 * Result of joining a Wi-Fi network: true when it is connected.
 */
public interface RConnectCallBack {

    void doConnect(boolean connected);
}
