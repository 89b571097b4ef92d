package com.quadanex.robotsdk.conn.listener;

import com.quadanex.robotsdk.conn.network.BinaryBean;

/**
 * Receives the binary pushes of the devices.
 */
public interface OnBinaryDataListener {

    void onBinaryData(BinaryBean binaryBean);
}
