package com.uc.base.push.tcp;

/**
 * Receives TCP push messages
 */
public interface MessageCallback {
    /**
     * TCP receive message callback
     *
     * @param msg received message
     */
    public void onMessage(String msg);
}
