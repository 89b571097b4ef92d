package com.quadanex.robotsdk.conn.bean;

/**
 * EventBus event for the run log and log uploads. The tag names the action ("run_log_message",
 * "up_load_message", "manual_upload_message"); dataType is the log or upload type.
 */
public class LogMessage {

    private final String tag;
    private String message;
    private int dataType;

    public LogMessage(String tag) {
        this.tag = tag;
    }

    public LogMessage(String tag, int dataType) {
        this.tag = tag;
        this.dataType = dataType;
    }

    public LogMessage(String tag, String message, int dataType) {
        this.tag = tag;
        this.message = message;
        this.dataType = dataType;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public int getDataType() {
        return dataType;
    }
}
