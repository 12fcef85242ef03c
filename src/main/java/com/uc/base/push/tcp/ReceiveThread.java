/*
 * Reads frames from the push socket on a background thread and passes each decoded DatagramStruct
 * to PushTcpClient.handleMsg. run asks PushTcpClient to open the socket when it is not connected,
 * then reads frames back to back until a read fails. Any failure closes the socket, and after a
 * 100 ms pause the cycle starts over. readMessage parses and checks the 8-byte header. For data
 * frames it reads exactly the announced body and decodes it as UTF-8 text, decrypting it when the
 * flag says so.
 */
package com.uc.base.push.tcp;

import android.text.TextUtils;
import android.util.Log;

import com.uc.vmlite.utils.AesCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.Socket;

public class ReceiveThread extends Thread {
    private final String tag = "PushTCP:" + ReceiveThread.class.getSimpleName();

    public void startReceiving() {
        try {
            start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * interrupt does not unblock a plain socket read; it only cuts short the 100 ms sleep, and the
     * loop goes on while connectionEnabled is true.
     */
    public void stopReceiving() {
        try {
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (PushTcpClient.connectionEnabled) {
            try {
                if (!PushTcpClient.getInstance().isConnected()) {
                    PushTcpClient.getInstance().scheduleOpenSocket(1);
                }
                if (PushTcpClient.getInstance().isConnected()) {
                    // This loop ends only through an exception, so a change of connectionEnabled
                    // is seen only after a read throws, for instance on the 180 s read timeout set
                    // by TcpConnector when no bytes arrive.
                    while (true) {
                        DatagramStruct msg = readMessage();
                        if (msg == null) {
                            throw new Exception();
                        }
                        PushTcpClient.getInstance().handleMsg(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PushTcpClient.getInstance().closeSocket(1);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        PushTcpClient.getInstance().closeSocket(2);
    }

    private DatagramStruct readMessage() throws IOException {
        Log.i(tag, "recieveMsg");
        int encryptMode;
        int request;
        int dataType;
        int dataLen;

        Socket socket = PushTcpClient.getInstance().getSocket();
        InputStream inputStream = socket.getInputStream();

        byte[] content = new byte[8];
        int len = 0;
        int n = 0;
        // read may return fewer bytes than asked, so it is repeated until all 8 header bytes are
        // in; a result of -1 means the stream ended first.
        while (len < content.length && (n = inputStream.read(content, len, content.length - len)) != -1) {
            len += n;
        }
        if (n == -1) {
            //network failure
            throw new IOException();
        }
        int magic1 = ByteCodec.bytesToInt(content, 0, 1);
        int magic2 = ByteCodec.bytesToInt(content, 1, 1);
        // 254 and 241 are 0xfe and 0xf1, the same magic bytes that HeartbeatThread and
        // MessageDispatcher write.
        if (magic1 != 254 || magic2 != 241) {
            throw new ProtocolException();
        }
        int version = ByteCodec.bytesToInt(content, 2, 1);
        encryptMode = ByteCodec.bitFlag7(content[3]);
        request = ByteCodec.bitFlag6(content[3]);
        if (request != 0 && request != 1) {
            throw new ProtocolException();
        }
        dataType = ByteCodec.bitFlag5(content[3]);
        dataLen = ByteCodec.bytesToInt(content, 4, 4);

        DatagramStruct msg = new DatagramStruct();
        msg.version = version;
        msg.encodeId = encryptMode;
        msg.requestId = request;
        msg.datagramId = dataType;
        msg.contentLength = dataLen;

        // A heartbeat returns with content left null and its encryption flag unchecked.
        if (dataType == 1) {
            //heartbeat
            if (dataLen > 0) {
                //heartbeat must not carry data
                throw new ProtocolException();
            }
            return msg;
        }
        if (dataType != 0) {
            //unknown data type
            throw new ProtocolException();
        }
        // Lengths of zero or less fail here, so readBody always gets a positive count.
        if (dataLen <= 0) {
            //data datagram without data
            throw new ProtocolException();
        }
        content = readBody(inputStream, dataLen);
        String json = new String(content, "UTF-8");
        if (TextUtils.isEmpty(json)) {
            throw new IOException();
        }
        String result;
        // Decryption works on the UTF-8 decoded text, so an encrypted body arrives as text, not as
        // raw cipher bytes.
        if (encryptMode == 1) {
            //encrypted
            result = AesCipher.decrypt(json);
        } else if (encryptMode == 0) {
            //plain
            result = json;
        } else {
            throw new ProtocolException();
        }
        msg.content = result;
        return msg;
    }

    private byte[] readBody(InputStream inputStream, int dataLen) throws IOException {
        //grow with the bytes actually received instead of the announced length
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int total = 0;
        while (total < dataLen) {
            // Each read asks for at most the smaller of 8192 and the bytes still owed, so it never
            // consumes the next frame's header. For example, dataLen 20 000 takes reads of up to
            // 8192, 8192 and 3616 bytes.
            int len = inputStream.read(buffer, 0, Math.min(buffer.length, dataLen - total));
            if (len == -1) {
                //network failure, also when the stream ends before the announced length
                throw new IOException();
            }
            body.write(buffer, 0, len);
            total += len;
        }
        return body.toByteArray();
    }

}
