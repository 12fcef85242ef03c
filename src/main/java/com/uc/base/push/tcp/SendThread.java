/*
 * Writes queued hex-encoded frames to the push socket on a background thread. enqueue may be
 * called from any thread. run takes at most one message per pass and sleeps 100 ms between passes,
 * so it sends no more than about ten messages a second. A write failure closes the socket, and the
 * loop goes on until connectionEnabled turns false.
 */
package com.uc.base.push.tcp;

import android.text.TextUtils;

import com.uc.vmlite.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SendThread extends Thread {
    private final String tag = "PushTCP:" + SendThread.class.getSimpleName();
    private ConcurrentLinkedQueue<String> queue = null;

    public SendThread() {
        queue = new ConcurrentLinkedQueue<>();
    }

    public void startSending() {
        try {
            start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    public void stopSending() {
        try {
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enqueue(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            queue.add(msg);
        }
    }

    @Override
    public void run() {
        while (PushTcpClient.connectionEnabled) {

            try {
                final String msg = queue.poll();
                if (!TextUtils.isEmpty(msg)) {
                    // poll has already removed the message, so if the socket is still not
                    // connected after scheduleOpenSocket, the message is neither sent nor put
                    // back.
                    if (!PushTcpClient.getInstance().isConnected()) {
                        PushTcpClient.getInstance().scheduleOpenSocket(2);
                    }

                    if (PushTcpClient.getInstance().isConnected()) {
                        doSend(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PushTcpClient.getInstance().closeSocket(3);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
        PushTcpClient.getInstance().closeSocket(4);
    }

    private void doSend(final String msg) throws IOException {
        LogUtils.Logger.log(tag, "doSendMsg msg=" + msg);
        OutputStream os = PushTcpClient.getInstance().getSocket().getOutputStream();
        // hexToBytes turns the string, such as a 16-character header, into raw bytes. An
        // IOException here goes to run, which closes the socket, and this message is not resent.
        os.write(ByteCodec.hexToBytes(msg));
        os.flush();
    }
}
