package com.quadanex.robotsdk.conn.rsp;

/**
 * Token login reply read for the user: {"result":{"id":uid,"data":{"USERNAME":name}}}, the id
 * kept as text.
 */
public class LoginTokenUserInfo {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private String id;
        private DataBean data;

        public String getId() {
            return id;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {

            private String USERNAME;

            public String getUSERNAME() {
                return USERNAME;
            }
        }
    }
}
