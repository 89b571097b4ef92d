package com.quadanex.robotsdk.conn.network;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One binary message from a device: the device id, the tags [packet type, transfer state] and
 * the data. On the wire: 4-byte big-endian device id, 1 byte packet type (0 robot location,
 * 1 map data, 2 all map data for a plan), 1 byte packet number (0 = the last one), the data.
 */
public class BinaryBean {

    private final int deviceID;
    private final BinaryDataType[] binaryDataTypes;
    private final byte[] binaryData;

    private BinaryBean(int deviceID, BinaryDataType[] binaryDataTypes, byte[] binaryData) {
        this.deviceID = deviceID;
        this.binaryDataTypes = binaryDataTypes;
        this.binaryData = binaryData;
    }

    public static BinaryBean parse(byte[] frame) {
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        int deviceID = buffer.getInt();
        BinaryDataType packType;
        switch (buffer.get()) {
            case 0:
                packType = BinaryDataType.PACK_TYPE_ROBOT_LOCATION_DATA;
                break;
            case 1:
                packType = BinaryDataType.PACK_TYPE_MAP_DATA;
                break;
            default: // 2
                packType = BinaryDataType.PACK_TYPE_MAP_DATA_PLAN_ALL;
                break;
        }
        BinaryDataType state = buffer.get() == 0
                ? BinaryDataType.PACK_DATA_TRANSMISSION_COMPLETED : BinaryDataType.PACK_DATA_TRANSMITTING;
        byte[] data = Arrays.copyOfRange(frame, buffer.position(), frame.length);
        return new BinaryBean(deviceID, new BinaryDataType[]{packType, state}, data);
    }

    public int getDeviceID() {
        return deviceID;
    }

    public BinaryDataType[] getBinaryDataTypes() {
        return binaryDataTypes;
    }

    public byte[] getBinaryData() {
        return binaryData;
    }

    @Override
    public String toString() {
        return "BinaryBean{" +
                "deviceID=" + deviceID +
                ", binaryDataTypes=" + Arrays.toString(binaryDataTypes) +
                ", length=" + (binaryData == null ? 0 : binaryData.length) +
                '}';
    }
}
