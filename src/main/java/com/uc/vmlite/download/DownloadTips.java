/*
 * Decides whether to show download tips: only after a success re-enabled them, and at most once
 * per day by the time saved when shown.
 */
package com.uc.vmlite.download;

import com.uc.vmlite.utils.PrefUtils;
import com.uc.vmlite.utils.TimeUtils;

public class DownloadTips {

    public static boolean shouldShowTips() {
        if (!DownloadManager2.getInstance().isTipsEnabled()) {
            return false;
        }
        long lastShown = PrefUtils.getLong("download_tips_date");
        if (lastShown == 0) {
            return true;
        }
        // A stored time that is negative or in the future suppresses the tips.
        return lastShown > 0 && !TimeUtils.isSameDay(lastShown) && lastShown < System.currentTimeMillis();
    }

    public static void markTipsShown() {
        PrefUtils.commitLong("download_tips_date", System.currentTimeMillis());
        DownloadManager2.getInstance().setTipsEnabled(false);
    }
}
