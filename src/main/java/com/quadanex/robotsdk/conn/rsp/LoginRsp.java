/*
 * Mirrors the login reply level by level: ResultBean is the inner result object and DataBean its
 * data object, with field names equal to the JSON keys, upper-case AUTH and USERNAME included.
 */
package com.quadanex.robotsdk.conn.rsp;

/**
 * Login reply: {"result":{"id":uid,"data":{"AUTH":token,"USERNAME":name}}}.
 */
public class LoginRsp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private int id;
        private DataBean data;

        public int getId() {
            return id;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {

            private String AUTH;
            private String USERNAME;

            public String getAUTH() {
                return AUTH;
            }

            public String getUSERNAME() {
                return USERNAME;
            }
        }
    }
}
