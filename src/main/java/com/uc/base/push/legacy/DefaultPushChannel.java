package com.uc.base.push.legacy;

import android.util.Log;

import com.uc.base.push.gcm.GcmReporter;
import com.uc.base.push.gcm.fcm.FcmPushData;

/**
 * The channel of a legacy push task. send is called when the task starts, cancel when the router
 * takes the request over, and attach when the queue turned the task away, so that push is never
 * shown and is reported as such.
 */
public class DefaultPushChannel implements PushChannel {

    @Override
    public void attach(PushAdapter adapter) {
        if (adapter instanceof FcmPushData) {
            GcmReporter.reportPushNoShow((FcmPushData) adapter);
        }
    }

    @Override
    public void send(PushRequest request) {
        Log.d("vmpush", "push queued: " + request.getAdapter());
    }

    @Override
    public void cancel(PushRequest request) {
        Log.d("vmpush", "push routed: " + request.getAdapter());
    }
}
