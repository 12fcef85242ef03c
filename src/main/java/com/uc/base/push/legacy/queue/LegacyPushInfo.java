package com.uc.base.push.legacy.queue;

/**
 * The policy of a legacy push request. The mode is the FCM type (1 notification, 2 data), and
 * ShowablePushQueue keeps only those two modes.
 */
public class LegacyPushInfo {

    private final int mode;

    private final int priority;

    public LegacyPushInfo(int mode, int priority) {
        this.mode = mode;
        this.priority = priority;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "LegacyPushInfo(mode=" + mode + ", priority=" + priority + ")";
    }
}
