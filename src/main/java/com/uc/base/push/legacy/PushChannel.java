/*
 * Transport used by a PushTask; ChannelFactory builds one channel per task, passing the task as
 * its handle.
 */
package com.uc.base.push.legacy;

public interface PushChannel {
    void attach(PushAdapter adapter);

    void send(PushRequest request);

    void cancel(PushRequest request);

    interface ChannelFactory {
        PushChannel create(PushHandle handle);
    }
}
