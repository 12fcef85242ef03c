/*
 * Logs each rating dialog outcome to Analytics as a rating event whose result is show, star, sug
 * or close. RatingPrompt calls these package-private methods at each step.
 */
package com.uc.vmlite.rating;

import com.uc.vmlite.common.Analytics;

class RatingReporter {

    /**
     * Dialog shown
     */
    static void reportShow() {
        Analytics.getInstance().logEvent("rating", "result", "show");
    }

    /**
     * Rate 5 stars
     */
    static void reportStar() {
        Analytics.getInstance().logEvent("rating", "result", "star");
    }

    /**
     * Send feedback
     */
    static void reportSuggestion() {
        Analytics.getInstance().logEvent("rating", "result", "sug");
    }

    /**
     * Close dialog
     */
    static void reportClose() {
        Analytics.getInstance().logEvent("rating", "result", "close");
    }
}
