package com.uc.vmlite.ui.ugc.videodetail.share;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The share activity that the remote config announces: the icon shown on the user's own profile
 * and where a tap on it leads.
 */
public class ShareActivityInfo {
    private static final ShareActivityInfo instance = new ShareActivityInfo();

    private String profileIconUrl;
    private String jumpType;
    private String jumpUrl;
    private String jumpInfo;

    public static ShareActivityInfo getInstance() {
        return instance;
    }

    /**
     * Reads the "share_activity" object of the profile config. Without it no activity runs.
     */
    public synchronized void parse(JSONObject config) {
        JSONObject activity = config == null ? null : config.optJSONObject("share_activity");
        if (activity == null) {
            activity = new JSONObject();
        }
        profileIconUrl = activity.optString("profile_icon");
        jumpType = activity.optString("jump_type");
        jumpUrl = activity.optString("jump_url");
        jumpInfo = activity.optString("jump_info");
    }

    public synchronized boolean isActive() {
        return !TextUtils.isEmpty(profileIconUrl);
    }

    public synchronized String getProfileIconUrl() {
        return profileIconUrl;
    }

    public synchronized String getJumpType() {
        return jumpType;
    }

    public synchronized String getJumpUrl() {
        return jumpUrl;
    }

    public synchronized String getJumpInfo() {
        return jumpInfo;
    }
}
