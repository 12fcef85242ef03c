package com.uc.vmlite.ui.ugc.videodetail.content;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCPair;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.ImageLoaderManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers of the detail page: content kinds and the page values kept in ReferStore for its logs.
 */
public class VideoContentUtils {

    /**
     * Image posts come with the source "img".
     */
    public static boolean isImageContent(UGCVideo video) {
        return video != null && TextUtils.equals("img", video.source);
    }

    /**
     * The quality tag or the url names the codec, as in "h265_hd".
     */
    public static boolean isH265(UGCPair playPair) {
        String tag = (playPair.getValue() + " " + playPair.getKey()).toLowerCase(Locale.US);
        return tag.contains("265") || tag.contains("hevc");
    }

    /**
     * The page that opened the detail page.
     */
    public static String getEnterPage(Context context) {
        return ReferStore.getRefer(context);
    }

    /**
     * Starts a new group id for the logs of the page that context shows.
     */
    public static void newPvGroupId(Context context) {
        ReferStore.putString(context, "pv_group_id", UUID.randomUUID().toString());
    }

    public static String getPvGroupId(Context context) {
        return ReferStore.getString(context, "pv_group_id");
    }

    /**
     * The close type and play way that the page recorded, with the video's id when there is one.
     */
    public static Map<String, String> buildReportParams(Context context, UGCVideo video) {
        Map<String, String> params = new HashMap<>();
        params.put("close_type", String.valueOf(ReferStore.getInt(context, "close_type")));
        params.put("play_way", ReferStore.getString(context, "play_way"));
        if (video != null) {
            params.put("video_id", video.getId());
        }
        return params;
    }

    public static void displayCover(ImageView coverImage, UGCVideo video) {
        if (video == null) {
            return;
        }
        ImageLoaderManager.getInstance().displayResolvedDefault(video.getPoster(), coverImage,
                ImageLoaderManager.createDefaultOptions());
    }
}
