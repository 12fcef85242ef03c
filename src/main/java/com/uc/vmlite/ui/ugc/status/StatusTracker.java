/*
 * Builds and sends click events for the status page, each with page ugc_status, a module naming
 * the tab or area, and an action of refresh, click_tab or click_item. trackItemClick is the only
 * public method and adds is_blank and item_type parameters; the other methods are package-private
 * and are called from the banner view.
 */
package com.uc.vmlite.ui.ugc.status;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;

public class StatusTracker {
    static void clickRefresh() {
        ClickEvent event = new ClickEvent();
        event.setPage("ugc_status");
        event.setClickModule("third_party_share");
        event.setClickAction("refresh");

        LogWriter.sendLog(event);
    }

    static void clickWhatsAppTab() {
        ClickEvent event = new ClickEvent();
        event.setPage("ugc_status");
        event.setClickModule("whatsapp");
        event.setClickAction("click_tab");

        LogWriter.sendLog(event);
    }


    /**
     * The module and both parameter values are passed through as given.
     */
    public static void trackItemClick(String module, String isBlank, String itemType) {
        ClickEvent event = new ClickEvent();
        event.setPage("ugc_status");
        event.setClickModule(module);
        event.setClickAction("click_item");
        event.addParam("is_blank", isBlank);
        event.addParam("item_type", itemType);

        LogWriter.sendLog(event);
    }


    static void clickFacebookTab() {
        ClickEvent event = new ClickEvent();
        event.setPage("ugc_status");
        event.setClickModule("facebook");
        event.setClickAction("click_tab");

        LogWriter.sendLog(event);
    }


    static void clickInstagramTab() {
        ClickEvent event = new ClickEvent();
        event.setPage("ugc_status");
        event.setClickModule("instagram");
        event.setClickAction("click_tab");

        LogWriter.sendLog(event);
    }
}
