/*
 * Bus event carrying a count, read back through getmCount.
 */
package com.uc.vmlite.entity.event;

public class FeedbackEvent implements BaseEvent {
    private int mCount;

    public FeedbackEvent(int count) {
        mCount = count;
    }

    public int getmCount() {
        return mCount;
    }
}
