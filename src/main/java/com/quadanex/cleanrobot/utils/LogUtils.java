package com.quadanex.cleanrobot.utils;

/**
 * The app's logger: the map library's one (info, debug and error to logcat).
 */
public class LogUtils extends com.mivevo.utils.LogUtils {
}
