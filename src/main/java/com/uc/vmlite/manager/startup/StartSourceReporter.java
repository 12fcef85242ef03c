/*
 * Logs the app's launch source and source name to analytics at most once per calendar day, using a
 * preference key made of "start_source_" and today's date as the flag.
 */
package com.uc.vmlite.manager.startup;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.utils.PrefUtils;
import com.uc.vmlite.utils.TimeUtils;

public class StartSourceReporter {
	
	public static void reportStartSource() {
		if (hasReportedStartSource()) {
			return;
		}
		// The flag is committed before logging, so any later call on the same day returns early.
		markStartSourceReported();
		Analytics.getInstance().logEvent("startup", "source", AppLaunchTracker.getSource(), "info", AppLaunchTracker.getSourceName());
	}

    private static boolean hasReportedStartSource() {
        return PrefUtils.getBoolean("start_source_" + TimeUtils.getTodayDate(), false);
    }

    private static void markStartSourceReported() {
        PrefUtils.commitBoolean("start_source_" + TimeUtils.getTodayDate(), true);
    }
}
