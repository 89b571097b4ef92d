/*
 * Pairs an event id with its parameters, unchanged. Sent with no parameters, getParams returns an
 * empty array.
 */
package com.quadanex.cleanrobot.bean;

/**
 * EventBus event: an id and its parameters.
 */
public class EventMsg {

    private final int eventId;
    private final Object[] params;

    public EventMsg(int eventId, Object... params) {
        this.eventId = eventId;
        this.params = params;
    }

    public int getEventId() {
        return eventId;
    }

    public Object[] getParams() {
        return params;
    }
}
