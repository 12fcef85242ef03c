/*
 * Opens the TCP socket for the push connection. The host is resolved first, then a socket with
 * keep-alive and a read timeout is connected within a 12 second limit. Any failure is logged, the
 * partly built socket is closed and null is returned, so callers must check for null.
 */
package com.uc.base.push.tcp;

import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class TcpConnector {
    private static final String tag = "PushTCP:" + TcpConnector.class.getSimpleName();
    /**
     * setSoTimeout applies this to sockets created afterwards; a read that blocks longer than 180
     * s throws SocketTimeoutException.
     */
    protected static int readTimeout = 180 * 1000;

    protected static Socket connect(String host, int port) {
        Socket socket = null;
        try {
            String ipAddress = resolveHost(host);
            Log.i(tag, "connectSocket ipAddress=" + ipAddress);
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(ipAddress, port);
            socket.setKeepAlive(true);
            socket.setSoTimeout(readTimeout);
            socket.connect(socketAddress, 12 * 1000);
            return socket;
        } catch (Exception e) {
            e.printStackTrace();
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }

    private static String resolveHost(String host) throws UnknownHostException {
        InetAddress inetAddress = InetAddress.getByName(host);
        return inetAddress.getHostAddress();
    }
}
