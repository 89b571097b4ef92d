package com.quadanex.cleanrobot.utils;

/**
 * The cloud servers the app can use. The selected one is kept in SharedPreferences
 * appConfigue/serverUrlJava; [0] is the default on first launch. The labels in R.array.server_name
 * follow this order; indexes 0 and 2 are the Chinese servers.
 */
public class UrlInfo {

    public static final String[] HOSTS_JAVA = {
            "https://ota.robot-cloud.example:8001",
            "https://eu-ota.robot-cloud.example:8001",
            "https://test-web.robot-cloud.example:8001",
            "https://partner-ota.robot-cloud.example:8001",
            "http://172.18.39.251:8001"
    };

    // Whether a Chinese server is selected.
    public static boolean isChineseVersion;

    // Web page where the app's new version can be downloaded.
    public static String HTTP_URL_APP_UPDATE = "https://ota.cleaner-vendor.example:8001";
}
