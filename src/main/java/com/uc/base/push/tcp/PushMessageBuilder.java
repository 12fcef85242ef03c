/*
 * Copies PushConfig values into the static settings of PushTcpClient, HeartbeatThread and
 * TcpConnector, and builds the JSON payloads the client sends. Each builder serialises its JSON
 * and returns it as lowercase UTF-8 hex through ByteCodec.stringToHex, ready to be framed by
 * sendMsgWithType. Only the plain register payload is encrypted with AesCipher first.
 * readTcpConfig runs at init and again before every connect attempt, so changed settings take
 * effect on the next open.
 */
package com.uc.base.push.tcp;

import android.text.TextUtils;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.mediaplayer.net.NetworkUtil;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageBuilder {
    private static final String TAG = "PushTCP:" + PushMessageBuilder.class.getSimpleName();


    protected static void readTcpConfig() {
        // Needs the config that PushTcpClient.init stores. A returned value of 0 turns TCP off,
        // and init and startService then return early.
        PushTcpClient.tcpEnabled = PushTcpClient.getInstance().getConfig().getVersion();

        String server = PushTcpClient.getInstance().getConfig().getServer();
        // Needs exactly one colon; for example, "name:9000" sets serverHost "name" and serverPort
        // 9000. The port is parsed before the host is assigned, so a bad port leaves both earlier
        // values unchanged.
        if (!TextUtils.isEmpty(server) && server.contains(":")) {
            String[] split = server.split(":");
            if (split.length == 2) {
                try {
                    PushTcpClient.serverPort = Integer.parseInt(split[1]);
                    PushTcpClient.serverHost = split[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int inter = PushTcpClient.getInstance().getConfig().getReconnectInterval() ;
        // The config gives seconds and the fields hold milliseconds: 30 becomes 30000. A zero or
        // negative value keeps the current setting, which is 180000 for reconnect.
        if (inter > 0) {
            PushTcpClient.reconnectInterval = inter * 1000;
        }
        int heartbeat = PushTcpClient.getInstance().getConfig().getHeartbeatInterval();
        if (heartbeat > 0) {
            HeartbeatThread.interval = heartbeat * 1000;
        }

        int timeout = PushTcpClient.getInstance().getConfig().getTimeout();
        if (timeout > 0) {
            TcpConnector.readTimeout = timeout * 1000;
        }

        LogUtils.debug(TAG, "readTCPConfig" + " mTcpEnable=" + PushTcpClient.tcpEnabled + " TcpServer=" + server
                + " TcpReconnect=" + inter + " TcpHeartbeat=" + heartbeat + " TcpTimeout=" + timeout);
    }

    // 生成消息注册报文
    public static String buildChatRegisterContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "register_message");
            JSONObject body = new JSONObject();
            body.put("token", "chat");

            // put rather than putOpt, so these two keys are written even when their values are
            // null.
            body.put("uid", LoginHelper.getUid());
            body.put("ticket", LoginHelper.getTicket());
            // org.json putOpt skips the key when the value is null, so absent config entries are
            // omitted rather than sent as null.
            body.putOpt("appid", AppConfig.getConfig("appid"));
            body.putOpt("appver", AppConfig.getConfig("appver"));
            body.putOpt("clientid", AppConfig.getConfig("clientid"));
            body.putOpt("country", AppConfig.getConfig("country"));
            body.putOpt("utdid", AppConfig.getConfig("utdid"));

            json.putOpt("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String jsonString = json.toString();
        // 报文包含登录票据，日志只记录长度
        LogUtils.debug(TAG, "getChatRegisterContent jsonString length=" + jsonString.length());

        // Unlike buildRegisterContent, this payload is not encrypted before hex encoding.
        String contentString = jsonString;
        LogUtils.debug(TAG, "getChatRegisterContent" + " contentString length=" + contentString.length());

        return ByteCodec.stringToHex(contentString.replace("\n", ""));
    }

    //生成报文
    public static String buildRegisterContent() {
        // Each put has its own try block, so one failing field does not drop the fields after it.
        JSONObject json = new JSONObject();
        try {
            json.put("type", "register");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject body = new JSONObject();
        try {
            body.put("longitude", AppConfig.getConfig("lon"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            body.put("latitude", AppConfig.getConfig("lat"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            body.put("utdid", AppConfig.getConfig("utdid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            body.put("client_id", AppConfig.getConfig("clientid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            body.put("app_ver", AppConfig.getConfig("appver"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            body.put("location", AppConfig.getConfig("location"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            body.put("network", NetworkUtil.getNetworkTypeName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.putOpt("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String jsonString = json.toString();
        LogUtils.debug(TAG, "getPushRegisterContent jsonString=" + jsonString);

        // When encryption returns null the content becomes "", and the result is then an empty hex
        // string.
        String contentString = AesCipher.encrypt(jsonString);
        if (contentString == null) {
            contentString = "";
        }
        LogUtils.debug(TAG, "getPushRegisterContent" + " contentString=" + contentString);

        // Newlines are removed from the encrypted text before it is hex-encoded.
        return ByteCodec.stringToHex(contentString.replace("\n", ""));
    }


    /**
     * Builds a {"type":"result","body":{status, errmsg}} reply. Unlike the register payloads, it
     * is hex-encoded without newline stripping or encryption.
     */
    public static String buildResultResponse(int status, String errmsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "result");
            JSONObject body = new JSONObject();
            body.put("status", status);
            body.put("errmsg", errmsg);
            json.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String jsonString = json.toString();
        LogUtils.debug(TAG, "getDatagramResponseMsg jsonString=" + jsonString);
        return ByteCodec.stringToHex(jsonString);
    }
}
