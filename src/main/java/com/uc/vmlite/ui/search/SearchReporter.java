/*
 * Builds one analytics event per user action as a string map with an "action" key and any extra
 * fields, and logs it through the shared Analytics instance. Most methods go through send, which
 * files events under the discover event name. trackSearchHashTagClick logs the same trending-topic
 * action but files it under the search event name instead.
 */
package com.uc.vmlite.ui.search;

import com.uc.vmlite.common.Analytics;

import java.util.HashMap;
import java.util.Map;

public class SearchReporter {
    public static void trackHashTagClick(String id) {
        Map<String, String> recordMap = new HashMap<>();
        recordMap.put("action", "click_trending_topic");
        recordMap.put("hashtag_id", id);
        send(recordMap);
    }

    public static void trackSearchHashTagClick(String id) {
        Map<String, String> recordMap = new HashMap<>();
        recordMap.put("action", "click_trending_topic");
        recordMap.put("hashtag_id", id);

        Analytics.getInstance().logEventMap("UGCVideoSearch_Activity", recordMap);
    }

    public static void trackSearchBarClick() {
        Map<String, String> recordMap = new HashMap<>();
        recordMap.put("action", "click_search_bar");
        send(recordMap);
    }

    static void trackSearchInput(String keyword) {
        Map<String, String> recordMap = new HashMap<>();
        recordMap.put("action", "search_input");
        // The keyword is recorded exactly as passed in.
        recordMap.put("input_infos", keyword);
        send(recordMap);
    }

    static void trackNoResult() {
        Map<String, String> recordMap = new HashMap<>();
        recordMap.put("action", "no_result");
        send(recordMap);
    }

    private static void send(Map<String, String> extra) {
        Analytics.getInstance().logEventMap("UGCVideoDiscover_Activity", extra);
    }

}
