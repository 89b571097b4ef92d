package com.quadanex.cleanrobot.utils;

/**
 * Events of a socket link to the robot; dataType tells what the received data is.
 */
public interface OnConnectedListener {

    void onConnected();

    void onDisconnected();

    void onReceiveData(byte[] data, int dataType);
}
