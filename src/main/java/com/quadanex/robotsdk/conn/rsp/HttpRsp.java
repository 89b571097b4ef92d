package com.quadanex.robotsdk.conn.rsp;

/**
 * A cloud reply whose result is a text, e.g. the path of an uploaded file.
 */
public class HttpRsp {

    private int code;
    private String result;

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
