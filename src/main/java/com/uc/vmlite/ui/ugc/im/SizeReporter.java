package com.uc.vmlite.ui.ugc.im;

import com.uc.vmlite.common.Analytics;

/**
 * Reports the size in bytes of the chat database copy that ImSqlMigrator keeps on external storage.
 */
public class SizeReporter {

    public static void report(long length) {
        Analytics.getInstance().logEvent("ugc_im", "action", "im_db_size", "size", length);
    }
}
