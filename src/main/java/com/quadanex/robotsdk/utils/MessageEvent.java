package com.quadanex.robotsdk.utils;

/**
 * EventBus event: an action with a reason code.
 */
public class MessageEvent {

    public enum Event {
        DIS_LOADING,
        NETWORK_TIME_OUT
    }

    private final Event event;
    private Event code;

    public MessageEvent(Event event) {
        this.event = event;
    }

    public MessageEvent setCode(Event code) {
        this.code = code;
        return this;
    }
}
