package com.quadanex.cleanrobot.ui.train.socket;

/**
 * Callbacks of the training link (TcpController). All three run on the main thread.
 */
public interface OnAiConnectedListener {

    void onConnected();

    void onDisconnected();

    /**
     * One message from the robot: its payload and its command (see MessageData).
     */
    void onReceiveData(byte[] bytes, int cmd);
}
