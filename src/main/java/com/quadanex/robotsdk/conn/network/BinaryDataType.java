package com.quadanex.robotsdk.conn.network;

/**
 * Tags of a binary packet: its packet type (BinaryBean type index 0) and its transfer state
 * (index 1).
 */
public enum BinaryDataType {
    // packet types: header byte 0, 1, 2
    PACK_TYPE_ROBOT_LOCATION_DATA,
    PACK_TYPE_MAP_DATA,
    PACK_TYPE_MAP_DATA_PLAN_ALL,
    // transfer states: header packet number 0 = this transfer is complete, else more follow
    PACK_DATA_TRANSMISSION_COMPLETED,
    PACK_DATA_TRANSMITTING
}
