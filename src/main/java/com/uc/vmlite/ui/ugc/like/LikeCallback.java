/*
 * Outcome of a like or dislike request: success or failure, with no payload.
 */
package com.uc.vmlite.ui.ugc.like;

public interface LikeCallback {

    void onSuccess();

    void onFailure();
}
