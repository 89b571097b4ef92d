/*
 * Runs /usr/sbin/mosquitto on a free loopback port with anonymous access, polls up to five seconds
 * until it accepts connections, and gives its tcp URL until stop ends the process.
 */
package com.quadanex.standin;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Debian's mosquitto (the real broker), started on a free loopback port for a run or a test and
 * stopped with it. It must be installed: apt-get install -y mosquitto.
 */
public class Mosquitto {

    private static final String BINARY = "/usr/sbin/mosquitto";

    private final Process process;
    public final int port;

    private Mosquitto(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    public static Mosquitto start() throws IOException, InterruptedException {
        if (!new File(BINARY).canExecute()) {
            throw new IllegalStateException(BINARY + " missing: apt-get install -y mosquitto");
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n")
                .getBytes(StandardCharsets.UTF_8));
        Process process = new ProcessBuilder(BINARY, "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(new File("/dev/null")).start();
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return new Mosquitto(process, port);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    process.destroy();
                    throw new IOException("mosquitto did not start on port " + port, e);
                }
                Thread.sleep(50);
            }
        }
    }

    public String url() {
        return "tcp://127.0.0.1:" + port;
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor(5, TimeUnit.SECONDS);
    }
}
