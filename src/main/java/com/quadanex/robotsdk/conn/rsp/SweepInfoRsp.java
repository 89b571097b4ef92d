/*
 * Two nested objects must be stepped through to reach the records; getResult and getData each
 * return null when their key is absent.
 */
package com.quadanex.robotsdk.conn.rsp;

import java.util.ArrayList;

/**
 * Reply of the cleaning records: {"result":{"data":[SweepRecord, ...]}}.
 */
public class SweepInfoRsp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private ArrayList<SweepRecord> data;

        public ArrayList<SweepRecord> getData() {
            return data;
        }
    }
}
