/*
 * Stand-in for the maker's channel-service SDK (cn.help.core), which no registry serves. The real
 * SDK reports the install channel and device id to the maker's service; that service is not
 * rebuilt, so this stand-in keeps what it is given and the state the app asks for.
 */
package cn.help.core;

import android.content.Context;
import android.os.Bundle;

public class MessageSender {

    public enum State { IDLE, RUNNING, PAUSED, STOPPED }

    private static final Bundle info = new Bundle();
    private static State state = State.IDLE;

    public static synchronized void sendInit(Context context, Bundle bundle) {
        info.clear();
        info.putAll(bundle);
        state = State.RUNNING;
    }

    public static synchronized void sendUpdate(Bundle bundle) {
        info.putAll(bundle);
    }

    public static synchronized void requestRefresh() {
        if (state != State.IDLE) {
            state = State.RUNNING;
        }
    }

    public static synchronized void requestPause() {
        if (state != State.IDLE) {
            state = State.PAUSED;
        }
    }

    public static synchronized void requestStop() {
        if (state != State.IDLE) {
            state = State.STOPPED;
        }
    }
}
