/*
 * Two argument-less hooks: one for a failed load, one for success.
 */
package com.uc.vmlite.ui.ugc.topic;

public interface TopicLoadListener {
    void onLoadFailed();

    void onLoaded();
}
