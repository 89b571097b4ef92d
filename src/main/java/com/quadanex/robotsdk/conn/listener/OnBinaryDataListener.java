package com.quadanex.robotsdk.conn.listener;

import com.quadanex.robotsdk.conn.network.BinaryBean;

public interface OnBinaryDataListener {

    void onBinaryData(BinaryBean binaryBean);
}
