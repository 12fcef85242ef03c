/*
 * Callback receiving either a loaded list of items or the failure exception.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment;

import java.util.List;

public interface CommentCallback<T> {
    void onSuccess(List<T> data);

    void onError(Exception e);
}
