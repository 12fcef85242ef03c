/*
 * Formats milliseconds as zero-padded minutes and seconds, e.g. 125000 gives 02:05; minutes never
 * wrap into hours.
 */
package com.uc.vmlite.ui.ugc.subtitle;

import java.util.Locale;

public class SubtitleTimeFormat {
    /**
     * 将毫秒数格式化为 mm:ss
     */
    public static String formatTime(long time) {
        int minutes = (int) (time / 1000 / 60);
        int second = (int) (time / 1000 % 60);
        return String.format(Locale.getDefault(), "%02d", minutes) + ":" + String.format(Locale.getDefault(), "%02d", second);
    }
}
