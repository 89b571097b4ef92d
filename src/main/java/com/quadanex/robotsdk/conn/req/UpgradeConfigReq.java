package com.quadanex.robotsdk.conn.req;

import com.google.gson.Gson;

/**
 * The auto-upgrade setting for the transmit service: {"data":{"control":method,"mode":mode}}.
 * It names no device, so the command goes to the device the user holds locked.
 */
public class UpgradeConfigReq {

    private UpgradeConfig data;

    public UpgradeConfigReq(UpgradeConfig data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class UpgradeConfig {

        private String control;
        private int mode;

        public UpgradeConfig(String control, int mode) {
            this.control = control;
            this.mode = mode;
        }
    }
}
