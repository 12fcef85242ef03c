/*
 * Resolves the topic for a TopicActivity intent and reports through ParseCallback. parse resets
 * all state, takes refer and id from the extras and looks the item up in FeedCache; a cached topic
 * with complete activity info is reported at once, with ready still false. Unless it reports
 * failure for a missing id, it then sends a HashtagRequest even when the cached topic was
 * complete, and the result replaces the topic, setting ready and calling onParsed only if the
 * fetched topic is complete. One parse can therefore report onParsed twice, or onParsed followed
 * by onParseFailed.
 */
package com.uc.vmlite.ui.ugc.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.m.request.HashtagRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;

class TopicIntentParser {
    private UGCVideo topic;
    private String refer;
    private String topicId;
    private boolean ready = false;

    TopicIntentParser() {
    }

    void parse(Intent intent, final ParseCallback callback) {
        reset();
        readIntent(intent);

        if (hasCompleteInfo() && callback != null) {
            callback.onParsed();
        }

        fetchTopic(callback);
    }

    public UGCVideo getTopic() {
        return this.topic;
    }

    public String getRefer() {
        return this.refer;
    }

    String getTopicId() {
        return this.topicId;
    }

    boolean isReady() {
        return this.ready;
    }

    private void readIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            this.refer = bundle.getString("refer", "");
            String id = bundle.getString("id");
            this.topic = FeedCache.getInstance().findItem(this.refer, id);
            // Prefers the cached item's id; without a cache hit the raw id extra is kept,
            // defaulting to empty.
            this.topicId = this.topic == null ? bundle.getString("id", "") : this.topic.getId();
        }

    }

    private void fetchTopic(final ParseCallback callback) {
        if (TextUtils.isEmpty(this.topicId)) {
            // An empty id falls back to the topic's own id; still empty means there is nothing to
            // fetch.
            this.topicId = this.topic == null ? "" : this.topic.getId();
            if (TextUtils.isEmpty(this.topicId) && callback != null) {
                callback.onParseFailed();
                return;
            }
        }

        HashtagRequest.create(this.topicId, new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result result) {
                onTopicFetched(result, callback);
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onParseFailed();
                }

            }
        }).execute();
    }

    private void onTopicFetched(BaseRequest.Result result, ParseCallback callback) {
        // Success needs statusCode 1 and data; the data replaces any cached topic even if it
        // proves incomplete, so later hasCompleteInfo checks see the fetched object.
        if (result.statusCode == 1 && result.data != null) {
            this.topic = (UGCVideo) result.data;
            if (hasCompleteInfo()) {
                // Stamps the requested id on the fetched object so getTopic().getId() matches
                // getTopicId().
                this.topic.setId(this.topicId);
                this.ready = true;
                if (callback != null) {
                    callback.onParsed();
                }

                return;
            }

            if (callback != null) {
                callback.onParseFailed();
            }
        } else if (callback != null) {
            callback.onParseFailed();
        }

    }

    boolean hasCompleteInfo() {
        // Complete means an activity with non-empty id, icon and name; callers rely on this before
        // reading activity.activityId.
        return this.topic != null && this.topic.activity != null && !TextUtils.isEmpty(this.topic.activity.activityId) && !TextUtils.isEmpty(this.topic.activity.activityIcon) && !TextUtils.isEmpty(this.topic.activity.activityName);
    }

    private void reset() {
        this.topic = null;
        this.refer = "";
        this.topicId = "";
        this.ready = false;
    }
}
