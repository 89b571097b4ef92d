package com.quadanex.networkmqtt.bean;

/**
 * EventBus event for MQTT traffic: a received message (topic with text or binary payload) or an
 * outgoing payload (no topic).
 */
public class MQTTMessage {

    private String topic;
    private String message;
    private byte[] binaryData;

    public MQTTMessage() {
    }

    public MQTTMessage(String message) {
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public byte[] getBinaryData() {
        return binaryData;
    }

    public void setBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
    }
}
