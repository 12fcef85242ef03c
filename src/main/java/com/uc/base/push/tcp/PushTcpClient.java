/*
 * A process-wide TCP push client whose lifecycle work runs on a single handler thread. init stores
 * the PushConfig, copies its settings through readTcpConfig and creates the PushTCP:Handler thread
 * and a data handler for callbacks. Public calls such as startService, scheduleOpenSocket,
 * closeSocket and handleMsg only post what codes, and handleMessage dispatches them to the do*
 * methods on that thread. The static flags connectionEnabled, opening and closing are changed
 * under the instance monitor and block duplicate requests. The expected order is init, then
 * startService, then an open request; stopService blocks until the handler thread has torn
 * everything down.
 */
package com.uc.base.push.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.uc.vmlite.utils.LogUtils;

import java.net.Socket;

public class PushTcpClient implements Handler.Callback {
    /**
     * True from doStartService until doStopService. While false, open requests are ignored and a
     * doOpenSocket already queued returns at once.
     */
    protected static boolean connectionEnabled = false;
    /**
     * opening is set by an open request and cleared when doOpenSocket finishes, which blocks
     * duplicate open requests and close requests in between. closing is set while the socket is
     * being closed, and it also makes isConnected return false.
     */
    private static boolean opening = false, closing = false;
    /**
     * 后台配置：是否启用TCP推送
     */
    protected static int tcpEnabled = 1;
    /**
     * 后台配置：TCP服务器地址
     */
    protected static String serverHost = "";
    /**
     * Stays 0 until readTcpConfig parses a valid host:port.
     */
    protected static int serverPort = 0;

    /**
     * 最大TCP重试时间为3分钟
     */
    protected static int reconnectInterval = 180 * 1000;

    /**
     * The only instance is created by InstanceHolder, whose class initialisation runs on the first
     * getInstance call and is thread-safe by the JVM's rules.
     */
    private PushTcpClient() {
    }

    public static PushTcpClient getInstance() {
        return InstanceHolder.instance;
    }

    protected PushConfig getConfig() {
        return config;
    }

    protected Socket getSocket() {
        return socket;
    }

    private static class InstanceHolder {
        private static PushTcpClient instance = new PushTcpClient();
    }

    private final String tag = "PushTCP";
    private MessageCallback listener;
    private PushConfig config;
    private HandlerThread handlerThread;
    private HandlerThread dataThread;
    private Handler handler;
    private Handler dataHandler;

    private String pushSource;

    /**
     * Message codes posted to handler; handleMessage maps each one to its do* method.
     */
    private final static int WHAT_MSG_START = 257;
    private final static int WHAT_MSG_STOP = 258;
    private final static int WHAT_MSG_OPEN = 259;
    private final static int WHAT_MSG_CLOSE = 260;
    private final static int WHAT_MSG_SEND = 261;
    private final static int WHAT_MSG_HANDLE = 262;

    private ReceiveThread receiveThread;
    private SendThread sendThread;
    private HeartbeatThread heartbeatThread;
    private MessageDispatcher msgHandler;
    private Socket socket;
    /**
     * The wall-clock time of the last connect attempt, whether or not it succeeded;
     * scheduleOpenSocket uses it to space attempts apart.
     */
    private long lastConnectTime = 0;

    /**
     * 初始化TCP
     */
    public void init(String source, MessageCallback listener, PushConfig config) {
        // The config must be stored before readTcpConfig, which reads it back through getConfig().
        this.config = config;
        PushMessageBuilder.readTcpConfig();
        // With TCP disabled, init returns before creating any thread, and startService's own check
        // keeps it from using the null handler.
        if (tcpEnabled == 0) {
            return;
        }
        this.pushSource = source;

        this.listener = listener;
        opening = false;
        closing = false;

        // A repeated init quits the earlier threads before replacing their handlers.
        if (dataThread != null) {
            dataThread.quit();
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }

        // For the source "usermsgnotify", dispatcher callbacks run on a dedicated data thread; for
        // any other source they run on the main looper.
        if (source.equals("usermsgnotify")) {
            dataThread = new HandlerThread("PushTCP:data", Process.THREAD_PRIORITY_AUDIO);
            dataThread.start();
            dataHandler = new Handler(dataThread.getLooper());
        } else {
            dataHandler = new Handler(Looper.getMainLooper());
        }

        handlerThread = new HandlerThread("PushTCP:Handler", Process.THREAD_PRIORITY_AUDIO);
        handlerThread.start();
        // This instance is the Handler.Callback, so every what code ends up in handleMessage on
        // this thread.
        handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * 启动线程
     */
    public void startService() {
        LogUtils.debug(tag, "startService");
        if (tcpEnabled == 0) {
            return;
        }
        handler.sendEmptyMessage(WHAT_MSG_START);
    }

    private void doStartService() {
        Log.d(tag, "doStartService");
        // Set before the worker threads start, so that their open or close requests are not
        // ignored.
        connectionEnabled = true;
        //启动线程
        receiveThread = new ReceiveThread();
        sendThread = new SendThread();
        heartbeatThread = new HeartbeatThread();
        msgHandler = new MessageDispatcher();

        msgHandler.registerCallback(pushSource, listener);
        msgHandler.setHandler(dataHandler);

        receiveThread.startReceiving();
        sendThread.startSending();
        heartbeatThread.startHeartbeat();
    }

    /**
     * 停止线程
     */
    public void stopService() {
        // Waits on this monitor until doStopService clears connectionEnabled and calls notifyAll.
        // It must not be called on the PushTCP:Handler thread, because that thread has to run
        // doStopService. An interrupt during the wait is recorded and restored after the loop.
        synchronized (PushTcpClient.this) {
            LogUtils.debug(tag, "stopService");
            if (!connectionEnabled) {
                return;
            }

            handler.obtainMessage(WHAT_MSG_STOP).sendToTarget();

            boolean interrupted = false;
            while (connectionEnabled) {
                try {
                    PushTcpClient.this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            opening = false;
            closing = false;
        }

    }

    /**
     * Stops the receive, send and heartbeat threads, releases the dispatcher and closes the
     * socket. Only after that does it cancel queued open and close messages and wake the thread
     * blocked in stopService.
     */
    private void doStopService() {
        LogUtils.debug(tag, "doStopService");

        if (receiveThread != null) {
            receiveThread.stopReceiving();
        }

        if (sendThread != null) {
            sendThread.stopSending();
        }

        if (heartbeatThread != null) {
            heartbeatThread.stopHeartbeat();
        }

        if (msgHandler != null) {
            msgHandler.release();
        }

        doCloseSocket();

        synchronized (PushTcpClient.this) {
            handler.removeMessages(WHAT_MSG_CLOSE);
            handler.removeMessages(WHAT_MSG_OPEN);
            connectionEnabled = false;
            PushTcpClient.this.notifyAll();
        }
    }

    /**
     * The delay is whatever remains of reconnectInterval since the last attempt. Example: with
     * 180000 ms and a last attempt 60000 ms ago, the open runs after 120000 ms; after 180000 ms or
     * more it runs at once. from is only logged.
     */
    public synchronized void scheduleOpenSocket(int from) {
        if (!connectionEnabled || opening) {
            return;
        }
        opening = true;
        handler.removeMessages(WHAT_MSG_OPEN);
        long delayedTime = 0;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastConnectTime >= reconnectInterval) {
            delayedTime = 0;
        } else {
            delayedTime = reconnectInterval - (currentTime - lastConnectTime);
        }
        LogUtils.debug(tag, "openSocket delayedTime=" + delayedTime + " from=" + from);
        handler.sendEmptyMessageDelayed(WHAT_MSG_OPEN, delayedTime);
    }

    /**
     * Like scheduleOpenSocket, but it skips the reconnect spacing.
     */
    public synchronized void openSocketNow() {
        if (!connectionEnabled || opening) {
            return;
        }
        opening = true;
        handler.removeMessages(WHAT_MSG_OPEN);
        handler.sendEmptyMessage(WHAT_MSG_OPEN);
    }

    private void doOpenSocket() {
        LogUtils.debug(tag, "doOpenSocket");
        synchronized (PushTcpClient.this) {
            if (connectionEnabled == false) {
                return;
            }
        }
        // Settings are read again on every attempt. If TCP has been turned off, stopService is
        // posted to the data handler rather than called here, since it waits for this thread.
        PushMessageBuilder.readTcpConfig();
        if (tcpEnabled == 0) {
            dataHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopService();
                }
            });
            return;
        }

        // Recorded before connecting, so failed attempts also count toward the reconnect spacing.
        lastConnectTime = System.currentTimeMillis();
        doCloseSocket();
        socket = TcpConnector.connect(serverHost, serverPort);
        // The register message is sent only after a successful connect with a config;
        // sendRegisterMsg also skips an empty session id.
        if (isConnected()) {
            LogUtils.info(tag, "SocketConnected");
            if(config != null) {
                sendRegisterMsg(config.getSessionId());
            }
        }

        // opening is cleared even when the connect failed, so that the next open request is
        // accepted.
        synchronized (PushTcpClient.this) {
            handler.removeMessages(WHAT_MSG_CLOSE);
            handler.removeMessages(WHAT_MSG_OPEN);
            opening = false;
        }
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !closing;
    }

    protected synchronized void closeSocket(int from) {
        LogUtils.debug(tag, "colseSocket from=" + from);
        // Ignored before init, during another close, or while an open is still pending.
        if (handler == null || closing || opening) {
            return;
        }
        closing = true;
        handler.sendEmptyMessage(WHAT_MSG_CLOSE);
    }

    private void doCloseSocket() {
        LogUtils.debug(tag, "doCloseSocket");
        synchronized (PushTcpClient.this) {
            // Raised for the whole close, so isConnected reports false during it; socket is null
            // once a close has completed.
            closing = true;
        }
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
        synchronized (PushTcpClient.this) {
            closing = false;
            handler.removeMessages(WHAT_MSG_CLOSE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_MSG_START:
                doStartService();
                break;
            case WHAT_MSG_STOP:
                doStopService();
                break;
            case WHAT_MSG_OPEN:
                doOpenSocket();
                break;
            case WHAT_MSG_CLOSE:
                doCloseSocket();
                break;
            case WHAT_MSG_SEND:
                doSendMsg(msg.obj == null ? null : String.valueOf(msg.obj));
                break;
            case WHAT_MSG_HANDLE:
                doHandleMsg();
                break;
            default:
                // Returning false lets Handler treat codes outside this switch as unhandled.
                return false;
        }
        return true;
    }

    //注册
    private void sendRegisterMsg(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        // An 8-byte header: four fixed single bytes, then the payload length as a 4-byte
        // big-endian int. sessionId is treated as hex, so its byte count is length / 2. Example:
        // 32 hex characters give 16, so the header ends with 00000010. The header becomes 16 hex
        // characters placed before sessionId.
        byte magicNum = ByteCodec.intToBytes(0xFE, 1)[0];
        byte EncodeId = ByteCodec.intToBytes(0xF1, 1)[0];
        byte ClientType = ByteCodec.intToBytes(0x01, 1)[0];
        byte datagramID = ByteCodec.intToBytes(0x80, 1)[0];
        byte[] byteArr = new byte[8];
        byteArr[0] = magicNum;
        byteArr[1] = EncodeId;
        byteArr[2] = ClientType;
        byteArr[3] = datagramID;
        System.arraycopy(ByteCodec.intToBytes((sessionId.length() / 2), 4), 0, byteArr, 4, 4);
        String registerMsg = ByteCodec.bytesToHex(byteArr) + sessionId;
        LogUtils.debug(tag, "sendRegisterMsg registerMsg=" + registerMsg);
        sendMsg(registerMsg);
    }

    public void sendMsg(String msg) {
        LogUtils.debug(tag, "sendMsg msg=" + msg);
        // The message is queued on sendThread; if doStartService has not run yet, it is not
        // queued. The WHAT_MSG_SEND post reaches doSendMsg, which only logs it.
        if (sendThread != null) {
            sendThread.enqueue(msg);
        }
        if (handler != null) {
            handler.obtainMessage(WHAT_MSG_SEND, msg).sendToTarget();
        }
    }

    public void sendMsgWithType(int type, String msg) {
        byte magicNum = ByteCodec.intToBytes(0xFE, 1)[0];
        byte EncodeId = ByteCodec.intToBytes(0xF1, 1)[0];
        byte ClientType = ByteCodec.intToBytes(0x01, 1)[0];
        // Same framing as sendRegisterMsg, but the fourth byte is the low byte of type; for
        // example, type 300 gives 0x2C. msg must already be hex, so a 10-character msg declares a
        // length of 5.
        byte datagramID = ByteCodec.intToBytes(type, 1)[0];
        byte[] byteArr = new byte[8];
        byteArr[0] = magicNum;
        byteArr[1] = EncodeId;
        byteArr[2] = ClientType;
        byteArr[3] = datagramID;
        System.arraycopy(ByteCodec.intToBytes((msg.length() / 2), 4), 0, byteArr, 4, 4);
        String body = ByteCodec.bytesToHex(byteArr) + msg;
        LogUtils.debug(tag, "sendMsg=" + body);
        sendMsg(body);
    }

    private void doSendMsg(String msg) {
        LogUtils.debug(tag, "doSendMsg msg=" + msg);
    }

    protected void handleMsg(DatagramStruct resp) {
        // The datagram goes to the dispatcher on the caller's thread. The WHAT_MSG_HANDLE post
        // then has doHandleMsg cancel any queued open or close, so received traffic keeps the
        // current socket.
        LogUtils.debug(tag, "handleMsg msg=" + resp);
        if (msgHandler != null) {
            msgHandler.handleMessage(resp);
        }
        if (handler != null) {
            handler.sendEmptyMessage(WHAT_MSG_HANDLE);
        }
    }

    private void doHandleMsg() {
        LogUtils.debug(tag, "doHandleMsg");
        synchronized (PushTcpClient.this) {
            handler.removeMessages(WHAT_MSG_CLOSE);
            handler.removeMessages(WHAT_MSG_OPEN);
        }
    }
}
