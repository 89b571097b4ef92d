package com.mivevo.a2.utils;

/**
 * Logger of the A2 map code: the map library's one.
 */
public class LogUtils extends com.mivevo.utils.LogUtils {
}
