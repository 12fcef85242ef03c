/*
 * Decides whether the video player guide should still be shown, caching a persisted AppConfig flag
 * in a static tri-state field. The two maps pair guide keys with a drawable and a config name, but
 * only the player guide's state is read or written here.
 */
package com.uc.vmlite.manager;

import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class GuideStateManager {

    public static Map<String, Integer> drawableGuides = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 4528260725772397659L;

        {
            put("guide_key_ugc_video_feed", R.drawable.ugc_video_feed_guide);
            put("guide_key_ugc_video_player", R.drawable.ugc_video_player_guide);
        }
    };
    public static Map<String, String> guideNames = new HashMap<String, String>() {
        private static final long serialVersionUID = 4277473742161070093L;

        {
            put("guide_key_ugc_video_feed", "guide_ugc_video_feed");
            put("guide_key_ugc_video_player", "guide_ugc_video_player");
        }
    };


    /**
     * -1 means not yet loaded, 0 means the guide should show, and 1 means it was already shown.
     */
    private static int playerGuideState = -1;
    private static int guideStateSlot4 = -1;
    private static int guideStateSlot5 = -1;
    private static int guideStateSlot6 = -1;
    private static int guideStateSlot7 = -1;
    private static int guideStateSlot8 = -1;
    private static int guideStateSlot9 = -1;
    private static int guideStateSlot10 = -1;

    /**
     * The first call loads the flag, where an empty or missing config value means the guide was
     * not shown yet, so it returns true; later calls use the cache without reading config.
     */
    public static boolean shouldShowPlayerGuide() {
        if (playerGuideState == -1) {
            if (TextUtils.isEmpty(AppConfig.getConfig("guide_ugc_video_player"))) {
                playerGuideState = 0;
            } else {
                playerGuideState = 1;
            }
            return playerGuideState == 0;
        }
        return playerGuideState == 0;
    }

    /**
     * Writes the config value and the cache together so they agree; passing false makes the guide
     * show again.
     */
    public static void setPlayerGuideShown(boolean shown) {
        if (shown) {
            AppConfig.setConfig("guide_ugc_video_player", "OK");
            playerGuideState = 1;
        } else {
            AppConfig.setConfig("guide_ugc_video_player", "");
            playerGuideState = 0;
        }
    }
}
