/*
 * Sends push-related analytics events: token registration with the server, raw Firebase Cloud
 * Messaging callbacks (arrival, deletion, send results) and per-message lifecycle events (wakeup,
 * click, not shown, deleted). Every method is static and the class keeps no state; each one passes
 * a fixed event name plus key/value pairs to Analytics.logEvent. The four per-message methods
 * build the same fields from an FcmPushData. When its payload data is null, the payload fields go
 * out as empty strings, and pushTypeName turns the numeric FCM type into a label. reportPushWakeup
 * also forwards the extra info to PushReporter under the source name fcm.
 */
package com.uc.base.push.gcm;

import android.util.Log;

import com.uc.base.push.stat.PushReporter;
import com.uc.base.push.gcm.fcm.FcmPayloadData;
import com.uc.base.push.gcm.fcm.FcmPushData;
import com.uc.vmlite.common.Analytics;

public class GcmReporter {

    public static void reportRegisterTrigger() {
        Analytics.getInstance().logEvent("gcm", "action",
                "register_server_trig");
    }

    public static void reportRegisterSuccess() {
        Analytics.getInstance().logEvent("gcm", "action",
                "register_server_suc");
    }

    /**
     * Sends the exception message as err_msg. GcmTokenRegistry also passes its own
     * RuntimeExceptions whose messages name the failure, such as "status is invalid" or "response
     * is empty".
     */
    public static void reportRegisterFail(Exception e) {
        Analytics.getInstance().logEvent("gcm", "action",
                "register_server_fail", "err_msg",
                e.getMessage());
    }

    public static void reportFcmArrive() {
        Analytics.getInstance().logEvent("fcm_arrive");
    }

    public static void reportFcmDelete() {
        Analytics.getInstance().logEvent("fcm_delete");
    }

    /**
     * The messaging service passes either the fixed label "received error" with an exception
     * message, or a failed message id with its error code.
     */
    public static void reportFcmError(String content, String error) {
        Analytics.getInstance().logEvent("fcm_error", "content", content,
                "error", error);
    }

    public static void reportFcmSent(String content) {
        Analytics.getInstance().logEvent("fcm_sent", "content", content);
    }

    /**
     * fcmPushData itself must be non-null, because getData, getFcmType and getTitle are called on
     * it directly; only the payload object is null-checked.
     */
    public static void reportPushWakeup(FcmPushData fcmPushData) {
        FcmPayloadData payloadData = fcmPushData.getData();
        Analytics.getInstance()
                .logEvent("push_wakeup", "push_id",
                        payloadData != null ? payloadData.getMessageId() : "",
                        "push_type",
                        payloadData != null ? payloadData.getPushType() : "",
                        "push_class", pushTypeName(fcmPushData.getFcmType()),
                        "push_title", fcmPushData.getTitle(),
                        "push_sub_type",
                        payloadData != null ? payloadData.getPushSubType() : "",
                        "extra_info",
                        payloadData != null ? payloadData.getExtraInfo() : ""
                );

        // Unlike the other per-message reports, the wakeup also goes to PushReporter, with the
        // channel label fcm and an empty extra info when there is no payload.
        PushReporter.reportWakeup(payloadData != null ? payloadData.getExtraInfo() : "",
                "fcm");
    }

    public static void reportPushClick(FcmPushData fcmPushData) {
        FcmPayloadData payloadData = fcmPushData.getData();
        Log.d("vmpush", "push_id:" + (payloadData != null ? payloadData.getMessageId() : ""));
        Analytics.getInstance().logEvent("fcm_push_click",
                "push_id",
                payloadData != null ? payloadData.getMessageId() : "",
                "push_type",
                payloadData != null ? payloadData.getPushType() : "",
                "push_class", pushTypeName(fcmPushData.getFcmType()),
                "push_title", fcmPushData.getTitle(),
                "push_sub_type",
                payloadData != null ? payloadData.getPushSubType() : "",
                "extra_info",
                payloadData != null ? payloadData.getExtraInfo() : ""
                );
    }

    public static void reportPushNoShow(FcmPushData fcmPushData) {
        FcmPayloadData payloadData = fcmPushData.getData();
        Analytics.getInstance().logEvent("fcm_push_noshow",
                "push_id",
                payloadData != null ? payloadData.getMessageId() : "",
                "push_type",
                payloadData != null ? payloadData.getPushType() : "",
                "push_class", pushTypeName(fcmPushData.getFcmType()),
                "push_title", fcmPushData.getTitle(),
                "push_sub_type",
                payloadData != null ? payloadData.getPushSubType() : "",
                "extra_info",
                payloadData != null ? payloadData.getExtraInfo() : ""
        );
    }


    public static void reportPushDelete(FcmPushData fcmPushData) {
        FcmPayloadData payloadData = fcmPushData.getData();
        Analytics.getInstance().logEvent("fcm_push_delete",
                "push_id",
                payloadData != null ? payloadData.getMessageId() : "",
                "push_type",
                payloadData != null ? payloadData.getPushType() : "",
                "push_class", pushTypeName(fcmPushData.getFcmType()),
                "push_title", fcmPushData.getTitle(),
                "push_sub_type",
                payloadData != null ? payloadData.getPushSubType() : "",
                "extra_info",
                payloadData != null ? payloadData.getExtraInfo() : ""
        );
    }



    /**
     * Maps the fcmType chosen in VMFirebaseMessagingService.handleMessage: 1 when the message
     * carried a notification block, 2 otherwise; any other value yields fcm_type_unknown.
     */
    private static String pushTypeName(int type) {
        switch (type) {
            case 1:
                return "NOTIFICATION";

            case 2:
                return "DATA";

            default:
                return "fcm_type_unknown";
        }
    }
}
