package com.quadanex.cleanrobot.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.utils.VersionUtil;

/**
 * Body of the update check: which app, at which version, asks for the addresses and packages of
 * which robot family. toString gives the JSON.
 */
public class BaseUrlReq {

    private String packageName;
    private int versionCode;
    private String robotType;

    public BaseUrlReq(Context context) {
        packageName = context.getPackageName();
        versionCode = VersionUtil.getVersionCode(context);
    }

    public void setRobotType(String robotType) {
        this.robotType = robotType;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
