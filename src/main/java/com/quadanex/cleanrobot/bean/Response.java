package com.quadanex.cleanrobot.bean;

import com.google.gson.JsonObject;

/**
 * Envelope of the native library's JSON messages: a result code and the message's data.
 */
public class Response {

    private int result;
    private JsonObject info;

    public int getResult() {
        return result;
    }

    public JsonObject getInfo() {
        return info;
    }
}
