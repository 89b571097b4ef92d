package com.quadanex.cleanrobot.bean;

/**
 * An object the robot's camera recognised; held as a type only.
 */
public class AiObjectInfo {
}
