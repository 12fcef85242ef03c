/*
 * Logs a UGC list request event whose name depends on the load type: 1 is a refresh, 2 and 6 load
 * more, and 5 is the first load. Other types log nothing.
 */
package com.uc.vmlite.stat;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.feed.FeedLoadType;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

public class UgcReport {

    public static void reportRequest(String scene, int loadType, int size) {
        String way = FeedLoadType.getLoadTypeName(loadType);
        switch (loadType) {
            case 1:
                sendEvent("ugc_request_list_refresh", scene, way, size);
                break;
            case 2:
            case 6:
                sendEvent("ugc_request_list_more", scene, way, size);
                break;
            case 5:
                sendEvent("ugc_request_list_first", scene, way, size);
                break;
        }
    }

    /**
     * Each event carries the current uid, the scene and the load-type name; size is sent as
     * next_page_num and refer is always empty.
     */
    private static void sendEvent(String type, String scene, String way, int size) {
        Analytics.getInstance().logEvent(type
                , "uid", UgcFeedParser.getCurrentUid()
                , "refer", ""
                , "scene", scene
                , "next_page_num", size
                , "way", way
        );
    }
}
