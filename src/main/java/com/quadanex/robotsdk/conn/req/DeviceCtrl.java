package com.quadanex.robotsdk.conn.req;

import com.google.gson.Gson;

import java.util.List;

/**
 * A device command for the transmit service: the target device ids, the device method
 * ("control") and its ctrltype and value (-1 where the method takes none). toString gives the
 * request body.
 */
public class DeviceCtrl {

    private List<Integer> dids;
    private String control;
    private int ctrltype;
    private int value;

    public DeviceCtrl(List<Integer> dids, String control, int ctrltype, int value) {
        this.dids = dids;
        this.control = control;
        this.ctrltype = ctrltype;
        this.value = value;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * The device's reply to device_ctrl and get_quiet_time: the result and ctrl type, and the quiet
     * hours (begin_time and end_time in minutes after midnight).
     */
    public static class DataBean {

        private int result;
        private int ctrltype;
        private int is_open;
        private int begin_time;
        private int end_time;

        public int getResult() {
            return result;
        }

        public int getCtrltype() {
            return ctrltype;
        }

        public int getIs_open() {
            return is_open;
        }

        public int getBegin_time() {
            return begin_time;
        }

        public int getEnd_time() {
            return end_time;
        }
    }
}
