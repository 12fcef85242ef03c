/*
 * Sends search-page analytics. Each method fills a ClickEvent with page "search", a module, an
 * action and its parameters, then hands the event to LogWriter.sendLog. Most methods are
 * package-private and called from the search UI, while trackHashtagsShown, trackItemClick and
 * trackItemShow are public.
 */
package com.uc.vmlite.ui.search;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;

public class SearchTracker {
    /**
     * searchInfos is the query text and searchType is the entry point, such as the source strings
     * that SearchView passes.
     */
    static void trackTopicSearch(String searchInfos, String searchType){
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setPage("search");
        clickEvent.setModule("trending_topics");
        clickEvent.setAction("search_result");
        clickEvent.addParam("search_infos", searchInfos);
        clickEvent.addParam("search_type", searchType);
        LogWriter.sendLog(clickEvent);
    }

    public static void trackHashtagsShown() {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setPage("search");
        clickEvent.setModule("trending_hashtags");
        clickEvent.setAction("search");
        LogWriter.sendLog(clickEvent);
    }

    /**
     * Positions are logged 1-based, so the first hashtag (pos 0) is reported as "1". This shares
     * its module and action with trackQueryClick; only the parameter keys tell the two events
     * apart.
     */
    static void trackHashtagClick(String hashtagName, int pos) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setPage("search");
        clickEvent.setModule("trending");
        clickEvent.setAction("click_item");
        clickEvent.addParam("hashtag_name", hashtagName);
        clickEvent.addParam("hashtag_pos", String.valueOf(pos + 1));
        LogWriter.sendLog(clickEvent);
    }
    
    /**
     * Used for taps on history keywords; as above, pos 2 is logged as "3".
     */
    static void trackQueryClick(String query, int pos) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setPage("search");
        clickEvent.setModule("trending");
        clickEvent.setAction("click_item");
        clickEvent.addParam("query_name", query);
        clickEvent.addParam("query_pos", String.valueOf(pos + 1));
        LogWriter.sendLog(clickEvent);
    }
    
    /**
     * The query is logged under "tab" and the type under "switch_type".
     */
    static void trackItemSlide(String query, String type) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setPage("search");
        clickEvent.setModule("trending");
        clickEvent.setAction("item_slide");
        clickEvent.addParam("tab", query);
        clickEvent.addParam("switch_type", type);
        LogWriter.sendLog(clickEvent);
    }

    /**
     * Item click and item show events carry the same three parameters and differ only in their
     * action.
     */
    public static void trackItemClick(String tabType, String hashTag, String videoId) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setPage("search");
        clickEvent.setModule("item");
        clickEvent.setAction("item_click");
        clickEvent.addParam("tab_type", tabType);
        clickEvent.addParam("hashtag_name", hashTag);
        clickEvent.addParam("video_id", videoId);
        LogWriter.sendLog(clickEvent);
    }

    public static void trackItemShow(String tabType, String hashTag, String videoId) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setPage("search");
        clickEvent.setModule("item");
        clickEvent.setAction("item_show");
        clickEvent.addParam("tab_type", tabType);
        clickEvent.addParam("hashtag_name", hashTag);
        clickEvent.addParam("video_id", videoId);
        LogWriter.sendLog(clickEvent);
    }
}
