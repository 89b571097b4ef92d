package com.quadanex.cleanrobot.ui.train.socket;

import android.content.Context;
import android.os.Handler;

import com.quadanex.cleanrobot.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The training link to the robot: a TCP client that connects to the address the robot reports,
 * reads MessageData frames on its own thread and hands them to the listener on the main thread.
 * Writes go through one background thread, in order.
 */
public class TcpController {

    private static final String TAG = "Robot/TcpController";
    private static final int CONNECT_TIME_OUT = 5 * 1000;

    private static TcpController sInstance;

    private final Handler mMainHandler;
    private final ExecutorService mSendExecutor = Executors.newSingleThreadExecutor();
    private volatile String mIp;
    private volatile int mPort;
    private volatile OnAiConnectedListener mListener;
    private volatile Socket mSocket;
    private Thread mReadThread;

    private TcpController(Context context, String ip, int port) {
        mMainHandler = new Handler(context.getMainLooper());
        mIp = ip;
        mPort = port;
    }

    /**
     * Creates the controller on first use; later calls only change the address.
     */
    public static void init(Context context, String ip, int port) {
        if (sInstance == null) {
            sInstance = new TcpController(context, ip, port);
        } else {
            sInstance.setAddress(ip, port);
        }
    }

    public static TcpController getInstance() {
        return sInstance;
    }

    public void setOnConnectedListener(OnAiConnectedListener listener) {
        mListener = listener;
    }

    /**
     * Takes effect on the next start().
     */
    public void setAddress(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public boolean isConnect() {
        Socket socket = mSocket;
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * Connects on a background thread, then reads frames until the link drops. Does nothing while
     * a link is being opened or is open.
     */
    public synchronized void start(Context context) {
        if (mReadThread != null && mReadThread.isAlive()) {
            return;
        }
        final String ip = mIp;
        final int port = mPort;
        mReadThread = new Thread(() -> readLoop(ip, port), "TcpController");
        mReadThread.start();
    }

    private void readLoop(String ip, int port) {
        Socket socket = new Socket();
        // Kept before connecting, so stop() can also cancel a connect in progress.
        mSocket = socket;
        try {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIME_OUT);
            LogUtils.i(TAG, "connected to " + ip + ":" + port);
            mMainHandler.post(() -> {
                OnAiConnectedListener listener = mListener;
                if (listener != null) {
                    listener.onConnected();
                }
            });
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                final MessageData message = MessageData.read(in);
                mMainHandler.post(() -> {
                    OnAiConnectedListener listener = mListener;
                    if (listener != null) {
                        listener.onReceiveData(message.data, message.cmd);
                    }
                });
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "link to " + ip + ":" + port + " closed", e);
        } finally {
            closeQuietly(socket);
            mSocket = null;
            mMainHandler.post(() -> {
                OnAiConnectedListener listener = mListener;
                if (listener != null) {
                    listener.onDisconnected();
                }
            });
        }
    }

    /**
     * Sends a command without payload.
     */
    public void sendRequestCMD(int cmd) {
        sendRequestData(cmd, null);
    }

    /**
     * Sends a command with its payload; dropped when the link is not open.
     */
    public void sendRequestData(int cmd, byte[] data) {
        final byte[] frame = new MessageData(cmd, data).toBytes();
        mSendExecutor.execute(() -> {
            Socket socket = mSocket;
            if (socket == null || !socket.isConnected()) {
                LogUtils.e(TAG, "not connected, cmd " + cmd + " dropped");
                return;
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                LogUtils.e(TAG, "send cmd " + cmd + " failed", e);
                closeQuietly(socket);
            }
        });
    }

    /**
     * Closes the link; the read thread then ends and reports onDisconnected.
     */
    public void stop() {
        Socket socket = mSocket;
        if (socket != null) {
            closeQuietly(socket);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            LogUtils.e(TAG, "close", e);
        }
    }
}
