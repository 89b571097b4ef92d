/*
 * Holds the update check reply for reading only, since it has no setters. Any field the reply
 * never set stays null or 0, so a caller must check result, targetUrls and packageList for null
 * before using them.
 */
package com.quadanex.cleanrobot.bean;

import java.util.List;

/**
 * Reply of the update check: {"result":{"targetUrls":[...],"packageList":[{"version","force",
 * "downloadUrl","size"}]}}.
 */
public class BaseUrlRsp {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        /**
         * The addresses the reply offers, in the order they were sent.
         */
        private List<String> targetUrls;
        private List<PackageInfoBean> packageList;

        public List<String> getTargetUrls() {
            return targetUrls;
        }

        public List<PackageInfoBean> getPackageList() {
            return packageList;
        }

        /**
         * One package on offer: its version number, whether it is forced, where to download it,
         * and its size.
         */
        public static class PackageInfoBean {

            private int version;
            private boolean force;
            private String downloadUrl;
            private int size;

            public int getVersion() {
                return version;
            }

            public boolean isForce() {
                return force;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public int getSize() {
                return size;
            }
        }
    }
}
