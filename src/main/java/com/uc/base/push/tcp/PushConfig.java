/*
 * Settings that readTcpConfig copies into the client. The intervals and the timeout are in
 * seconds, and the server is "host:port".
 */
package com.uc.base.push.tcp;

public interface PushConfig {
    int getVersion();
    String getServer();
    int getReconnectInterval();
    int getHeartbeatInterval();
    int getTimeout();
    String getSessionId();
}
