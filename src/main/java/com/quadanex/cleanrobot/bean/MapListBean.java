package com.quadanex.cleanrobot.bean;

/**
 * A saved map of the device in the device list; held as a type only.
 */
public class MapListBean {
}
