package com.quadanex.cleanrobot.ui.train.socket;

import com.quadanex.cleanrobot.utils.OnConnectedListener;

/**
 * Callbacks of the training link (TcpController), all on the main thread. onReceiveData gets one
 * message from the robot: its payload and its command (see MessageData).
 */
public interface OnAiConnectedListener extends OnConnectedListener {
}
