/*
 * Event-bus payload carrying one integer message code, zero meaning empty.
 */
package com.uc.vmlite.common.eventbus;

public class EventMessage {

    public static final int MSG_EMPTY = 0;

    private int mMsg;

    public EventMessage(int msg) {
        mMsg = msg;
    }

    public int getMsg() {
        return mMsg;
    }

}
