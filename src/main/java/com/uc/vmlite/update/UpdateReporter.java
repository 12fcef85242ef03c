/*
 * Sends update and check-in analytics. Most methods log one named event ("checkin", "update" or
 * "update_start") through Analytics as alternating key and value arguments, with booleans encoded
 * as "1" or "0". Many also add the current network type. The two popup methods build ShowEvent or
 * ClickEvent objects and send them through LogWriter instead. checkVersionChanged and
 * checkUpdateStart share the persisted "update_start" flag. A detected version change is therefore
 * logged once with type "0" and again with type "1" by a later checkUpdateStart.
 */
package com.uc.vmlite.update;

import android.text.TextUtils;

import com.elverix.base.network.NetStateChangeReceiver;
import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;
import com.uc.elverix.mack.stats.ShowEvent;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.Analytics;

public class UpdateReporter {

    /**
     * reportSetup and reportSignin differ only in the "type" value. Both attach the app language
     * ("language") and the OS language ("uc_lang").
     */
    static void reportSetup() {

        Analytics.getInstance().logEvent("checkin",
                "type", "setup",
                "vmatelang", AppConfig.getConfig("language"),
                "oslang", AppConfig.getConfig("uc_lang"));

    }

    static void reportSignin() {

        Analytics.getInstance().logEvent("checkin",
                "type", "signin",
                "vmatelang", AppConfig.getConfig("language"),
                "oslang", AppConfig.getConfig("uc_lang"));

    }

    static void reportUpdateCheck() {

        Analytics.getInstance().logEvent("update");

    }

    /**
     * Shares type "signin" with reportSignin, but carries user_check and the network type instead
     * of the language fields.
     */
    static void reportSigninUserCheck(boolean isUserCheck){

        Analytics.getInstance().logEvent("checkin",
                "type", "signin",
                "user_check", isUserCheck ? "1" : "0",
                "net", NetStateChangeReceiver.currentNetType.toString());

    }

    /**
     * checkin_rst "1" marks success. reportCheckinFailure sends "0" and adds the caller's failure
     * text.
     */
    static void reportCheckinResult(boolean isUserCheck){

        Analytics.getInstance().logEvent("checkin",
                "checkin_rst", "1",
                "user_check", isUserCheck ? "1" : "0",
                "net", NetStateChangeReceiver.currentNetType.toString());

    }

    static void reportCheckinFailure(boolean isUserCheck, String checkinFailInfo){

        Analytics.getInstance().logEvent("checkin",
                "checkin_rst", "0",
                "user_check", isUserCheck ? "1" : "0",
                "checkin_fail_info", checkinFailInfo,
                "net",NetStateChangeReceiver.currentNetType.toString());

    }

    /**
     * Parse results use a separate key, checkin_parse_rst, so they are not mixed up with
     * checkin_rst for the request itself.
     */
    static void reportCheckinParseResult(boolean isUserCheck){

        Analytics.getInstance().logEvent("checkin",
                "checkin_parse_rst", "1",
                "user_check", isUserCheck ? "1" : "0",
                "net",NetStateChangeReceiver.currentNetType.toString());

    }

    static void reportCheckinParseFailure(boolean isUserCheck, String checkinParseFailInfo) {

        Analytics.getInstance().logEvent("checkin",
                "checkin_parse_rst", "0",
                "user_check", isUserCheck ? "1" : "0",
                "checkin_parse_fail_info", checkinParseFailInfo,
                "net",NetStateChangeReceiver.currentNetType.toString());

    }

    static void reportUpgradeNotice(boolean isUserCheck, boolean isForce){

        Analytics.getInstance().logEvent("update",
                "upgrade_notice_way", "dialog",
                "user_check", isUserCheck ? "1" : "0",
                "force", isForce ? "1" : "0",
                "net",NetStateChangeReceiver.currentNetType.toString());

    }

    /**
     * Toast and red-tips notices always send user_check "1" and force "0", whatever the real
     * context was.
     */
    static void reportToastNotice(){

        Analytics.getInstance().logEvent("update",
                "upgrade_notice_way", "toast",
                "user_check", "1",
                "force", "0",
                "net",NetStateChangeReceiver.currentNetType.toString());

    }

    static void reportRedTipsNotice() {

        Analytics.getInstance().logEvent("update",
                "upgrade_notice_way", "red_tips",
                "user_check", "1",
                "force", "0",
                "net",NetStateChangeReceiver.currentNetType.toString());

    }

    /**
     * dl_type is passed as an int, while the boolean flags are sent as strings.
     */
    static void reportDownloadFailure(boolean isUserCheck, boolean isForce,
                                      int downloadType, String downloadFailInfo) {

        Analytics.getInstance().logEvent("update",
                "dl_rst", "fail",
                "user_check", isUserCheck ? "1" : "0",
                "force", isForce ? "1" : "0",
                "dl_type", downloadType,
                "dl_fail_info", downloadFailInfo,
                "net",NetStateChangeReceiver.currentNetType.toString());

    }

    static void reportDownloadSuccess(boolean isUserCheck, boolean isForce, int downloadType) {

        Analytics.getInstance().logEvent("update",
                "dl_rst", "suc",
                "user_check", isUserCheck ? "1" : "0",
                "force", isForce ? "1" : "0",
                "dl_type", downloadType,
                "net",NetStateChangeReceiver.currentNetType.toString());

    }

    /**
     * All three setup_status events (trigger, suc, fail) carry is_resetup, so first setups and
     * re-setups can be told apart.
     */
    static void reportSetupTrigger(boolean isResetup){

        Analytics.getInstance().logEvent("checkin",
                "setup_status", "trigger",
                "is_resetup", isResetup ? "1" : "0");

    }

    static void reportSetupSuccess(boolean isResetup) {

        Analytics.getInstance().logEvent("checkin",
                "setup_status", "suc",
                "is_resetup", isResetup ? "1" : "0");

    }

    static void reportSetupFailure(boolean isResetup) {

        Analytics.getInstance().logEvent("checkin",
                "setup_status", "fail",
                "is_resetup", isResetup ? "1" : "0");

    }



    /**
     * Compares the stored "appver" with the given version. For example, stored "1.2" and passed
     * "1.3" logs update_start type "0" and sets the flag. An empty stored version, as on a first
     * install, logs nothing.
     */
    public static void checkVersionChanged(String version) {
        String lastVersion = AppConfig.getConfig("appver");

        if (!TextUtils.isEmpty(lastVersion) && !lastVersion.equals(version)) {
            reportUpdateStart(false);
            // This method does not update "appver". The check stays true until something else
            // stores the new version.
            AppConfig.setConfigBool("update_start", true);
        }
    }

    public static void checkUpdateStart() {
        if (AppConfig.getConfigBool("update_start", false)) {
            // The flag is cleared before reporting, so repeated calls log type "1" only once per
            // flag set.
            AppConfig.setConfigBool("update_start", false);
            reportUpdateStart(true);
        }
    }

    /**
     * app_ver is read from config when the event is sent. When called from checkVersionChanged, it
     * is the stored previous version rather than the one passed in.
     */
    private static void reportUpdateStart(boolean isUpdate) {
        Analytics.getInstance().logEvent("update_start",
                "type", isUpdate ? "1" : "0",
                "app_ver", AppConfig.getConfig("appver"),
                "app_id", AppConfig.getConfig("appid"));
    }

    /**
     * A show event sent through LogWriter, not Analytics. Module and page are both "update_popup".
     */
    static void reportUpdatePopup(final boolean isGp, final boolean isMandatory) {

        ShowEvent event = new ShowEvent();

        event.setModule("update_popup");

        event.setPage("update_popup");

        event.addParam("is_gp", isGp ? "1" : "0");

        event.addParam("is_mandatory_update", isMandatory ? "1" : "0");

        LogWriter.sendLog(event);

    }

    static void reportUpdatePopupClick(final boolean isGp, final boolean isMandatory,
                                       final String clickbtn) {

        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setClickModule("update_popup");
        clickEvent.setPage("update_popup");
        clickEvent.addParam("is_gp", isGp ? "1" : "0");
        clickEvent.addParam("is_mandatory_update", isMandatory ? "1" : "0");
        // click_btn is passed through exactly as the caller gives it.
        clickEvent.addParam("click_btn", clickbtn);

        LogWriter.sendLog(clickEvent);

    }

}
