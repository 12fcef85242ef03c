/*
 * Routes decoded frames from the TCP push connection. Data pushes are parsed as JSON and forwarded
 * to callbacks registered by type, heartbeat requests are answered, and replies are logged or
 * forwarded. Callbacks run on the Handler given through setHandler; until it is set, and after
 * release, handleMessage drops every frame. A "usermsgnotify" push is acknowledged with a result
 * frame before its callback is posted, while private chat pushes and replies are forwarded without
 * an acknowledgement.
 */
package com.uc.base.push.tcp;

import android.os.Handler;
import android.text.TextUtils;

import com.uc.vmlite.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {
    /**
     * Keyed by message type; a second registration under the same key replaces the first.
     */
    private Map<String, MessageCallback> callbacks = new ConcurrentHashMap<>();
    private Handler handler;

    private final String tag = "PushTCP:" + MessageDispatcher.class.getSimpleName();

    public void registerCallback(String tag, MessageCallback callback) {
        if (tag != null && callback != null) {
            callbacks.put(tag, callback);
        }
    }

    protected void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected void release() {
        handler = null;
        callbacks.clear();
    }

    protected void handleMessage(final DatagramStruct msg) {
        LogUtils.Logger.log(tag, "handleMsg msg=" + msg);
        if (handler == null || msg == null) {
            return;
        }
        // requestId and datagramId come from the header flag bits that ReceiveThread decodes:
        // requestId 0 frames are requests from the peer, and a heartbeat request among them is
        // answered; requestId 1 frames are replies. Other combinations match no case and are
        // dropped.
        if (msg.requestId == 0) {
            switch (msg.datagramId) {
                case 0: {
                    handlePushJson(msg.content);
                    break;
                }
                case 1: {
                    //heartbeat req
                    sendHeartbeatResponse();
                    break;
                }
            }
        } else if (msg.requestId == 1) {
            switch (msg.datagramId) {
                case 0: {
                    LogUtils.Logger.log(tag, "handleMsg normal datagram response");
                    handleResponseJson(msg.content);
                    break;
                }
                case 1: {
                    LogUtils.Logger.log(tag, "handleMsg heartbeat response");
                    //heartbeat response
                    break;
                }
            }
        }
    }

    private void handlePushJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(content);
            String type = jo.optString("type");
            // optString returns "" when "type" is missing, so such JSON matches no case and is
            // dropped.
            switch (type) {
                case "usermsgnotify": {
                    JSONObject bodyjo = jo.optJSONObject("body");
                    String body = jo.optString("body");
                    String msg = "";
                    int result = 1;
                    // type is already "usermsgnotify" here, so the result depends only on body,
                    // which must be a JSON object (its text form is then non-empty). For example,
                    // {"type":"usermsgnotify","body":"x"} gives result 0, an error result frame
                    // and no callback.
                    if (TextUtils.isEmpty(type) || bodyjo == null || TextUtils.isEmpty(body)) {
                        //callback error
                        result = 0;
                        msg = "JSONException:" + content;
                    }
                    sendDatagramResponse(result, msg);
                    notifyCallback(result, type, body);
                }
                break;
                case "send_message_result":
                case "push_message": {
                    // The whole JSON text, not just a body, goes to the "private_chat" callback.
                    notifyCallback(1, "private_chat", content);
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleResponseJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            JSONObject jo = new JSONObject(content);
            String type = jo.optString("type");
            switch (type) {
                case "push_message":
                case "send_message_result": {
                    notifyCallback(1, "private_chat", content);
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyCallback(final int result, final String type, final String body) {
        if (result == 1) {//success
            // The callback is looked up when the posted runnable runs. A callback registered in
            // between is therefore used, and after release the cleared map makes the runnable do
            // nothing.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (callbacks.get(type) != null) {
                        callbacks.get(type).onMessage(body);
                    }
                }
            });
        }
    }

    private void sendHeartbeatResponse() {
        //8-byte header without body
        byte[] bytes = new byte[8];
        bytes[0] = ByteCodec.intToBytes(0xfe, 1)[0];
        bytes[1] = ByteCodec.intToBytes(0xf1, 1)[0];
        bytes[2] = ByteCodec.intToBytes(0x01, 1)[0];
        // 0x60 sets bits 6 and 5 of the flags byte, where HeartbeatThread's request header uses
        // 0x20.
        bytes[3] = ByteCodec.intToBytes(0x60, 1)[0];
        String msg = ByteCodec.bytesToHex(bytes);
        LogUtils.Logger.log(tag, "sendHeartbeatResponseMsg heartbeatResponseMsg=" + msg);
        PushTcpClient.getInstance().sendMsg(msg);
    }

    private void sendDatagramResponse(final int result, String msg) {
        byte[] bytes = new byte[8];
        bytes[0] = ByteCodec.intToBytes(0xfe, 1)[0];
        bytes[1] = ByteCodec.intToBytes(0xf1, 1)[0];
        bytes[2] = ByteCodec.intToBytes(0x01, 1)[0];
        bytes[3] = ByteCodec.intToBytes(0x40, 1)[0];
        String body = PushMessageBuilder.buildResultResponse(result, msg);
        //body is hex, so its byte length is half the string length
        System.arraycopy(ByteCodec.intToBytes(body.length() / 2, 4), 0, bytes, 4, 4);
        String header = ByteCodec.bytesToHex(bytes);
        String msgResponse = header + body;
        LogUtils.Logger.log(tag, "sendDatagramResponseMsg datagramResponseMsg=" + msgResponse);
        PushTcpClient.getInstance().sendMsg(msgResponse);
    }

}
