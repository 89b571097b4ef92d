package com.quadanex.robotsdk.conn.rsp;

import java.io.Serializable;

/**
 * Base of the device messages: every one carries the id of the device it belongs to.
 */
public class BaseRsp implements Serializable {

    private int did;

    public int getDid() {
        return did;
    }
}
