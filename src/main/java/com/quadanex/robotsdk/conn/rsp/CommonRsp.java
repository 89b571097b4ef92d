package com.quadanex.robotsdk.conn.rsp;

/**
 * The cloud reply envelope {"service", "code", "result"}; only service and code are read here.
 */
public class CommonRsp {

    private String service;
    private int code;

    public String getService() {
        return service;
    }

    public int getCode() {
        return code;
    }
}
