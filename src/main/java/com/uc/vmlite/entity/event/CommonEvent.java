/*
 * Bus event carrying an int status; the two constants mark profile update success or failure.
 */
package com.uc.vmlite.entity.event;

public class CommonEvent implements BaseEvent {
    public int mStatus;

    public final static int MSG_USER_UPDATE_PROFILE_SUCC = 1;
    public final static int MSG_USER_UPDATE_PROFILE_FAIL = 2;

    public CommonEvent(int status) {
        mStatus = status;
    }
}
