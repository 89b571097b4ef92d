package com.mivevo.bean;

/**
 * An object the robot's camera recognised on the map, as reported through
 * GlobalView.OnAiObjectListener. The app only passes it on.
 */
public class AIObjectBean {
}
