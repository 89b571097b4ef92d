package com.quadanex.robotsdk.conn.listener;

/**
 * Receives the replies of the request layers and the device pushes.
 */
public interface OnConnListener {

    /**
     * A reply to request cmd: code 0 is OK, -1 a transport failure; text is the whole body.
     */
    void onResponse(int cmd, int code, String text);

    /**
     * A push; control is the message name and json the flat message with its "did".
     */
    void onPushMessage(String control, String json);
}
