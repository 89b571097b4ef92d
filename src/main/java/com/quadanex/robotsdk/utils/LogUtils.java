package com.quadanex.robotsdk.utils;

/**
 * The SDK's logger: the map library's one.
 */
public class LogUtils extends com.mivevo.utils.LogUtils {
}
