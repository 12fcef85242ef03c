/*
 * Sends analytics events under the single name "wa_status", each method tagging a distinct
 * action_type code and some adding a count or string field. No state is kept; callers invoke the
 * method matching the moment being recorded. The numbers are what gets recorded, so renaming a
 * method changes nothing in the data while changing a code does.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import com.uc.vmlite.common.Analytics;

public class WhatsAppStatusStats {

    public static void reportAction1() {
        Analytics.getInstance().logEvent("wa_status", "action_type", 1);
    }


    public static void reportAction2() {
        Analytics.getInstance().logEvent("wa_status", "action_type", 2);
    }

    public static void reportAction3() {
        Analytics.getInstance().logEvent("wa_status", "action_type", 3);
    }

    public static void reportAction5() {
        Analytics.getInstance().logEvent("wa_status", "action_type", 5);
    }

    public static void reportVideoCount(int count) {
        // Code 6 carries its count under video_count.
        Analytics.getInstance().logEvent("wa_status", "action_type", 6, "video_count", count);
    }

    public static void reportAction7() {
        Analytics.getInstance().logEvent("wa_status", "action_type", 7);
    }

    public static void reportListScrollIdle() {
        Analytics.getInstance().logEvent("wa_status", "action_type", 8);
    }

    public static void reportDownloadClick() {
        Analytics.getInstance().logEvent("wa_status", "action_type", 9);
    }

    public static void reportPostClick() {
        Analytics.getInstance().logEvent("wa_status", "action_type", 10);
    }

    public static void reportNewStatusCount(int count) {
        // Codes 20 and 21 both put their count under the same new_count key, so only action_type
        // tells them apart.
        Analytics.getInstance().logEvent("wa_status", "action_type", 20, "new_count", count);
    }

    public static void reportUnseenStatusCount(int count) {
        Analytics.getInstance().logEvent("wa_status", "action_type", 21, "new_count", count);
    }
    public static void reportReferrer(String referrer) {
        Analytics.getInstance().logEvent("wa_status", "action_type", 22, "refer", referrer);
    }

    public static void reportAction23() {
        Analytics.getInstance().logEvent("wa_status", "action_type", 23);
    }

    public static void reportSceneFiletype(String scene, String filetype) {
        // Code 25 carries two string fields, scene and filetype, in that order.
        Analytics.getInstance().logEvent("wa_status", "action_type", 25, "scene", scene, "filetype", filetype);
    }

    public static void reportFiletype(String filetype) {
        Analytics.getInstance().logEvent("wa_status", "action_type", 60, "filetype", filetype);
    }

    public static void reportAction61(){
        Analytics.getInstance().logEvent("wa_status", "action_type", 61);
    }
}
