package com.mivevo.bean;

/**
 * Robot status as reported through RobotMapApi.StatusListener. The app only passes it on.
 */
public class StatusInfo {
}
