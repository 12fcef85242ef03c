/*
 * Keeps the rating prompt's state in preferences. It holds a like counter keyed by today's date,
 * so each new day starts from zero, and one flag recording that the dialog was shown.
 */
package com.uc.vmlite.rating;

import com.uc.vmlite.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class RatingStats {

    void increaseLikeCount() {
        int count = PrefUtils.getInt("video_like_count_" + getTodayDate(), 0);
        count++;
        PrefUtils.commitInt("video_like_count_" + getTodayDate(), count);
    }

    void decreaseLikeCount() {
        int count = PrefUtils.getInt("video_like_count_" + getTodayDate(), 0);
        // Clamped at zero, so an unlike with no stored likes today leaves 0 rather than -1.
        count = Math.max(0, --count);
        PrefUtils.commitInt("video_like_count_" + getTodayDate(), count);
    }

    int getLikeCount() {
        return PrefUtils.getInt("video_like_count_" + getTodayDate(), 0);
    }

    void markDialogShown() {
        PrefUtils.commitBoolean("five_star_dialog_show_state", true);
    }

    boolean isDialogShown() {
        return PrefUtils.getBoolean("five_star_dialog_show_state", false);
    }

    private String getTodayDate() {
        // Uses the default locale and time zone, so the day boundary follows the device clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());
        return format.format(now);
    }
}
