/*
 * Logs hashtag analytics events as string maps. reportEvent adds the current user id and a fixed
 * scene name to the caller's map, which changes that map, and logs it under the given key.
 */
package com.uc.vmlite.ui.hashtag;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.user.LoginHelper;

import java.util.HashMap;
import java.util.Map;

public class HashTagTracker {
    public static void reportTagClick(String refer, String videoId) {
        Map<String, String> values = new HashMap<>();
        values.put("refer", refer);
        values.put("videoId", videoId);
        reportEvent("hashtag_tag_click", values);
    }

    public static void reportEvent(String key, Map<String, String> values) {
        // Any existing uid or scene entries in values are overwritten.
        values.put("uid", LoginHelper.getUid());
        values.put("scene", "UGCStatusHashTag");
        Analytics.getInstance().logEventMap(key, values);
    }
}
