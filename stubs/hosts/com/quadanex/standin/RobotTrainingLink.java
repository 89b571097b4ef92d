package com.quadanex.standin;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Part of the robot stand-in (RobotStandIn): its camera's training link, a TCP server on
 * 127.0.0.1 (the address the robot reports) at the port the app uses, 6888. Frames as
 * com.quadanex.cleanrobot.ui.train.socket.MessageData defines them (big-endian int32 cmd,
 * int32 length, payload). To the app: 1002 a camera picture (PNG) every 500 ms; 1003 the name of
 * an object it has learnt, as it recognises it (every fourth picture); 2002 the photo is taken;
 * 2004 the name is learnt. From the app: 2003 take a photo; 2005 the photo's name (UTF-8).
 */
class RobotTrainingLink {

    private static final long FRAME_PERIOD = 500;

    private final int port;
    private final byte[] picture;
    private final List<String> learnt = new ArrayList<>();
    private ServerSocket server;
    private volatile Socket client;
    private boolean photoTaken;

    RobotTrainingLink(int port) {
        this.port = port;
        picture = picture();
    }

    void start() throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    serve(server.accept());
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "RobotTrainingLink");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() throws IOException {
        server.close();
        Socket socket = client;
        if (socket != null) {
            socket.close();
        }
    }

    boolean isConnected() {
        Socket socket = client;
        return socket != null && !socket.isClosed();
    }

    synchronized List<String> getLearnt() {
        return new ArrayList<>(learnt);
    }

    /**
     * One app at a time: a new one replaces the last.
     */
    private void serve(Socket socket) throws IOException {
        Socket old = client;
        if (old != null) {
            old.close();
        }
        client = socket;
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        Thread camera = new Thread(() -> {
            try {
                for (int frame = 0; !socket.isClosed(); frame++) {
                    send(out, 1002, picture);
                    String seen = seen(frame);
                    if (seen != null) {
                        send(out, 1003, seen.getBytes(StandardCharsets.UTF_8));
                    }
                    Thread.sleep(FRAME_PERIOD);
                }
            } catch (IOException | InterruptedException e) {
                close(socket);
            }
        }, "RobotTrainingLink-camera");
        camera.setDaemon(true);
        camera.start();
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int cmd = in.readInt();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    if (cmd == 2003) {
                        synchronized (this) {
                            photoTaken = true;
                        }
                        send(out, 2002, new byte[0]);
                    } else if (cmd == 2005 && takePhotoName(new String(data, StandardCharsets.UTF_8))) {
                        send(out, 2004, new byte[0]);
                    } else {
                        System.err.println("RobotTrainingLink: cmd " + cmd + " not understood");
                    }
                }
            } catch (IOException e) {
                close(socket);
            }
        }, "RobotTrainingLink-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * The name of the photo taken last: the object is learnt.
     */
    private synchronized boolean takePhotoName(String name) {
        if (!photoTaken) {
            return false;
        }
        photoTaken = false;
        learnt.add(name);
        return true;
    }

    /**
     * The learnt object the camera recognises in this picture, if any: one in turn every fourth
     * picture.
     */
    private synchronized String seen(int frame) {
        return learnt.isEmpty() || frame % 4 != 3 ? null : learnt.get(frame / 4 % learnt.size());
    }

    private static void send(DataOutputStream out, int cmd, byte[] data) throws IOException {
        synchronized (out) {
            out.writeInt(cmd);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * What the camera sees: a small picture of the floor with an object on it.
     */
    private static byte[] picture() {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                boolean object = x >= 24 && x < 40 && y >= 16 && y < 32;
                image.setRGB(x, y, object ? 0x3050A0 : 0xC8B48C);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
