package com.uc.vmlite.manager;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;
import com.uc.vmlite.utils.ToastUtils;

/**
 * Shared reactions of the status screens (WhatsApp, Instagram).
 */
public class StatusManager {

    /**
     * The video is saved already, so the user gets the saved toast without a second download.
     */
    public static void onAlreadyDownloaded(String channel) {
        ToastUtils.showShortRes(R.string.whatsapp_status_download_success);
        Analytics.getInstance().logEvent("status_download", "channel", channel, "result", "already");
    }

    /**
     * Opening any status entry counts as seeing the status red point.
     */
    public static void onStatusClicked() {
        if (WhatsAppHelper.isStatusRedPointNeeded()) {
            WhatsAppHelper.markStatusRedPointShown();
        }
    }
}
