/*
 * Keeps the current topic's id, referrer and creator name in static fields and sends analytics
 * events tagged with them, so setTopicInfo and setCreator must run before the report methods for
 * events to carry real values. Fields start as empty strings, and the events that include a uid
 * read it at the moment of reporting.
 */
package com.uc.vmlite.ui.ugc.topic;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

class TopicStats {

    /**
     * Static, so every topic screen in the process shares these values and a later call overwrites
     * earlier ones.
     */
    private static String topicId = "";
    private static String refer = "";
    private static String creator = "";

    static void setTopicInfo(String id, String fr) {
        topicId = id;
        refer = fr;
    }

    static void setCreator(String name) {
        creator = name;
    }

    static void reportEnterTopic() {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "ugc_enter_topic",
                "uid", UgcFeedParser.getCurrentUid(),
                "topic_id", topicId,
                "refer", refer
        );
    }

    static void reportTopicTab(String tab) {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "ugc_video_topic_tab",
                "topic_id", topicId,
                "refer", refer,
                "tab_name", tab
        );
    }

    /**
     * Share events use their own event name with the scene fixed to the topic screen.
     */
    static void reportShareTopic() {
        Analytics.getInstance().logEvent("ugc_video_share",
                "uid", UgcFeedParser.getCurrentUid(),
                "topic_id", topicId, "refer", refer,
                "scene", "ugc_topic"
        );
    }

    /**
     * Follow and unfollow events carry the creator name set by setCreator.
     */
    static void reportFollowTopic() {
        Analytics.getInstance().logEvent("topic_follow",
                "uid", UgcFeedParser.getCurrentUid(),
                "topic_id", topicId,
                "refer", refer,
                "creator", creator
        );
    }

    static void reportUnfollowTopic() {
        Analytics.getInstance().logEvent("topic_unfollow",
                "uid", UgcFeedParser.getCurrentUid(),
                "topic_id", topicId,
                "refer", refer,
                "creator", creator
        );
    }

    /**
     * Sends the bare event with no uid, topic or referrer parameters.
     */
    static void reportTopicToAuthor() {
        Analytics.getInstance().logEvent("topic_to_author");
    }



}
