/*
 * Sends a heartbeat frame on a background thread about every 60 seconds while
 * PushTcpClient.connectionEnabled stays true. Each frame is the 8-byte header alone, hex-encoded
 * and handed to PushTcpClient.sendMsg. The loop sleeps first, so the first heartbeat goes out one
 * interval after start.
 */
package com.uc.base.push.tcp;

import com.uc.vmlite.utils.LogUtils;

public class HeartbeatThread extends Thread {
    private final String tag = "PushTCP:" + HeartbeatThread.class.getSimpleName();
    /**
     * 180 * 1000 / 3 = 60 000 ms, a third of TcpConnector's 180 s read timeout.
     */
    protected static long interval = 180 * 1000 / 3;

    public void startHeartbeat() {
        try {
            // A Thread can be started only once; a second call throws IllegalThreadStateException,
            // which is only logged here.
            start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    public void stopHeartbeat() {
        try {
            // interrupt only cuts the current sleep short; run catches the InterruptedException
            // and loops again, so the thread ends only when connectionEnabled turns false.
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (PushTcpClient.connectionEnabled) {
            try {
                Thread.sleep(interval);
                //send heartbeat
                PushTcpClient.getInstance().sendMsg(buildHeartbeatMsg());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return the 8-byte heartbeat header as a hex string
     */
    private String buildHeartbeatMsg() {
        //header: magic 0xfe 0xf1, version byte, flags byte, 4-byte data length (empty)
        byte[] bytes = new byte[8];
        bytes[0] = ByteCodec.intToBytes(0xfe, 1)[0];
        bytes[1] = ByteCodec.intToBytes(0xf1, 1)[0];
        bytes[2] = ByteCodec.intToBytes(0x01, 1)[0];
        bytes[3] = ByteCodec.intToBytes(0x20, 1)[0];
        String msg = ByteCodec.bytesToHex(bytes);
        LogUtils.Logger.log(tag, "getHeartbeatMsg heartbeatMsg=" + msg);
        return msg;
    }
}
