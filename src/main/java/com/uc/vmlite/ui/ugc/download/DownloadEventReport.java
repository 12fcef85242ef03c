/*
 * Builds analytics click and show events for the download screens and the detail-play page, and
 * sends each one through LogWriter.sendLog as soon as it is built. Every method makes a fresh
 * event and keeps no state, so calls can happen in any order. Each event is identified by a page,
 * a module and an action string, and some methods add string parameters with addParam.
 */
package com.uc.vmlite.ui.ugc.download;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;
import com.uc.elverix.mack.stats.ShowEvent;

public class DownloadEventReport {

    /**
     * The only event here that sets no page; it records a click on the entry point into the
     * download area.
     */
    public static void clickDownloadEntrance() {
        ClickEvent clickEvent = new ClickEvent();

        clickEvent.setClickModule("download");
        clickEvent.setClickAction("click_entrance");

        LogWriter.sendLog(clickEvent);
    }

    /**
     * Package-private, like the other reporters declared without public, so only classes in this
     * package can call it.
     */
    static void reportDownloadSource() {
        ClickEvent clickEvent = new ClickEvent();

        clickEvent.setPage("my_download");
        clickEvent.setClickModule("download");
        clickEvent.setClickAction("source");

        LogWriter.sendLog(clickEvent);
    }

 	static void reportDeleteVideos(int deleteVideos) {
        ClickEvent clickEvent = new ClickEvent();

        clickEvent.setPage("my_download");
        clickEvent.setClickModule("download");
        clickEvent.setClickAction("delete");
        // The count is sent as its decimal string, so deleting 3 videos adds cnt_delete_videos
        // with the value "3".
        clickEvent.addParam("cnt_delete_videos", String.valueOf(deleteVideos));

        LogWriter.sendLog(clickEvent);
 	}

    static void reportShareVideos(int shareVideos) {
        ClickEvent clickEvent = new ClickEvent();

        clickEvent.setPage("my_download");
        clickEvent.setClickModule("download");
        clickEvent.setClickAction("share");
        clickEvent.addParam("cnt_share_videos", String.valueOf(shareVideos));

        LogWriter.sendLog(clickEvent);
    }

    public static void reportDownloadPopupCancel() {
        ClickEvent clickEvent = new ClickEvent();

        clickEvent.setPage("my_download");
        clickEvent.setClickModule("download_popup");
        clickEvent.setClickAction("cancel");

        LogWriter.sendLog(clickEvent);
    }

    /**
     * The caller's shareType is recorded unchanged as the share_channel parameter of the popup's
     * ensure action.
     */
    public static void reportDownloadPopupEnsure(String shareType) {
        ClickEvent clickEvent = new ClickEvent();

        clickEvent.setPage("my_download");
        clickEvent.setClickModule("download_popup");
        clickEvent.setClickAction("ensure");
        clickEvent.addParam("share_channel", shareType);

        LogWriter.sendLog(clickEvent);
    }

    static void reportDownloadButtonClick() {
        ClickEvent clickEvent = new ClickEvent();

        clickEvent.setPage("my_download");
        clickEvent.setClickModule("download");
        clickEvent.setClickAction("click_download_btn");

        LogWriter.sendLog(clickEvent);
    }

    /**
     * Tagged with the offline_videos page and the video module, unlike the my_download events
     * above.
     */
    public static void reportOfflineVideoClick() {
        ClickEvent clickEvent = new ClickEvent();

        clickEvent.setPage("offline_videos");
        clickEvent.setClickModule("video");
        clickEvent.setClickAction("click_video");

        LogWriter.sendLog(clickEvent);
    }

    public static void reportDetailPlayDownloadClick() {
        ClickEvent clickEvent = new ClickEvent();

        clickEvent.setPage("detailplay");
        clickEvent.setClickModule("play");
        clickEvent.setClickAction("click_download");

        LogWriter.sendLog(clickEvent);
    }

    /**
     * The caller chooses the action string, and both type strings are attached as parameters, so
     * this one method covers several detail-page actions.
     */
    public static void reportDetailPlayAction(String action, String downloadType, String shareType) {
        ClickEvent clickEvent = new ClickEvent();

        clickEvent.setPage("detailplay");
        clickEvent.setClickModule("play");
        clickEvent.setClickAction(action);
        clickEvent.addParam("download_type", downloadType);
        clickEvent.addParam("share_type", shareType);

        LogWriter.sendLog(clickEvent);
    }

    public static void reportDetailPlayShareClick() {
        ClickEvent clickEvent = new ClickEvent();

        clickEvent.setPage("detailplay");
        clickEvent.setClickModule("play");
        clickEvent.setClickAction("click_share");

        LogWriter.sendLog(clickEvent);
    }

    /**
     * Uses a ShowEvent, set through setModule and setAction instead of the click setters, to
     * record the share popup appearing; its downloadType argument is attached under the share_type
     * key.
     */
    public static void reportSharePopupShow(String downloadType) {
        ShowEvent showEvent = new ShowEvent();
        showEvent.setPage("detailplay");
        showEvent.setModule("play");
        showEvent.setAction("share_popup");
        showEvent.addParam("share_type", downloadType);

        LogWriter.sendLog(showEvent);
    }

}
