/*
 * Logs language picker events through Analytics, each with the uid taken from AppConfig and a
 * refer value naming the source screen.
 */
package com.uc.vmlite.ui.ugc.language;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;

public class LanguageStats {
    public static void reportEntranceClick() {
        Analytics.getInstance().logEvent("UGCVideoStatus", "action", "click_entrance_language", // 进入语言选择
                "uid", AppConfig.getConfig("uid"), "refer", "");
    }

    /**
     * Callers pass LanguageHelper.getCurrentLanguageName(), which is empty for English.
     */
    public static void reportLanguageSelected(String currentLanguageName, String refer) {
        Analytics.getInstance().logEvent("ugc_select_language", "action", "click_select_language", // 选择语言事件
                "detail_language", currentLanguageName, //语言name
                "uid", AppConfig.getConfig("uid"), // 用户uid
                "refer", refer); // 来源哪个界面
    }

    /**
     * The refer is fixed, whatever screen opened the dialog.
     */
    static void reportCloseWindow() {
        Analytics.getInstance().logEvent("ugc_select_language", "action", "close_language_window",
                "uid", AppConfig.getConfig("uid"), "refer", "UGCVideoStatus");
    }
}
