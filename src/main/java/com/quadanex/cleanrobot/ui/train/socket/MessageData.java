package com.quadanex.cleanrobot.ui.train.socket;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One message on the training link between the app and the robot (TCP, the robot listens on
 * port 6888 of the address it reports as get_device_info "ipaddr").
 * <p>
 * Frame, the same in both directions, integers big-endian:
 * <pre>
 *   bytes 0..3   cmd      int32
 *   bytes 4..7   length   int32, number of payload bytes that follow (0 or more)
 *   bytes 8..    payload  length bytes
 * </pre>
 * Commands from the robot to the app:
 * <ul>
 *   <li>1002: a camera frame, payload = one encoded image (JPEG or PNG);</li>
 *   <li>1003: an AI recognition result, payload = UTF-8 text;</li>
 *   <li>2002: the photo asked for by 2003 was taken, no payload;</li>
 *   <li>2004: the robot has learnt the named object and starts recognising, no payload.</li>
 * </ul>
 * Commands from the app to the robot:
 * <ul>
 *   <li>2003: take the photo (sent after the setTakePhoto reply), no payload;</li>
 *   <li>2005: the name of the photo taken last, payload = UTF-8 text; the robot answers 2004.</li>
 * </ul>
 */
public class MessageData {

    public final int cmd;
    public final byte[] data;

    public MessageData(int cmd, byte[] data) {
        this.cmd = cmd;
        this.data = data == null ? new byte[0] : data;
    }

    /**
     * The whole frame: cmd, length, payload.
     */
    public byte[] toBytes() {
        return ByteBuffer.allocate(8 + data.length).putInt(cmd).putInt(data.length).put(data).array();
    }

    /**
     * Reads one frame; blocks until it is complete.
     */
    public static MessageData read(DataInputStream in) throws IOException {
        int cmd = in.readInt();
        int length = in.readInt();
        byte[] data = new byte[length];
        in.readFully(data);
        return new MessageData(cmd, data);
    }
}
