package com.quadanex.cleanrobot.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * File reading.
 */
public class FileIOUtils {

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFile2BytesByChannel(String path) {
        try (FileChannel channel = new FileInputStream(path).getChannel()) {
            ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
            while (buffer.hasRemaining() && channel.read(buffer) > 0) {
                // keep reading until the buffer is full
            }
            return buffer.array();
        } catch (IOException e) {
            LogUtils.e("Robot/FileIOUtils", "readFile2BytesByChannel " + path, e);
            return null;
        }
    }
}
