package com.quadanex.robotsdk.conn.rsp;

/**
 * Any device reply read only for its result; 0 is success.
 */
public class CommPush {

    private int result;

    public int getResult() {
        return result;
    }
}
