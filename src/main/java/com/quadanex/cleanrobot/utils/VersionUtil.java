package com.quadanex.cleanrobot.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version rules of the app and of the robots it can control.
 */
public class VersionUtil {

    // Robot control firmware older than this uses the old upgrade (OTA) procedure, which this app
    // does not support.
    private static final int[] FIRST_NEW_OTA_CTRL_VERSION = {1, 0, 0};

    // Robot mode types (protocol families) this app can control.
    private static final String[] SUPPORT_MODE_TYPES = {"6090"};

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True when a dotted version such as "0.9.12" is below FIRST_NEW_OTA_CTRL_VERSION. A missing
     * version is not known to be old.
     */
    public static boolean isOldOTAVersion(String ctrlVersion) {
        if (ctrlVersion == null || ctrlVersion.isEmpty()) {
            return false;
        }
        String[] parts = ctrlVersion.split("\\.");
        for (int i = 0; i < FIRST_NEW_OTA_CTRL_VERSION.length; i++) {
            int part = 0;
            if (i < parts.length) {
                try {
                    part = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException e) {
                    part = 0;
                }
            }
            if (part != FIRST_NEW_OTA_CTRL_VERSION[i]) {
                return part < FIRST_NEW_OTA_CTRL_VERSION[i];
            }
        }
        return false;
    }

    public static boolean containSupportVersion(String modeType) {
        for (String type : SUPPORT_MODE_TYPES) {
            if (type.equals(modeType)) {
                return true;
            }
        }
        return false;
    }
}
