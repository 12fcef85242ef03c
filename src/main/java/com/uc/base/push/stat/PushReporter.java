/*
 * Builds TaskEvent logs for push notification and push popup lifecycles and hands them to
 * LogWriter.sendLog. The show, click and remove entry points go through sendEvent or
 * sendPopupEvent. Both start from buildBaseEvent, which sets the push module and the shared ids,
 * the category and the landing fields, then set the action and add any non-empty class, type and
 * message id from the caller. reportWakeup builds a smaller event of its own, with only the refer
 * and extra info.
 */
package com.uc.base.push.stat;

import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.router.DeepLink;
import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.TaskEvent;
import com.uc.vmlite.utils.TextFormatUtils;
import com.elverix.base.util.CommonUtils;

public class PushReporter {
    private static final String PARAM_LANDING_TYPE = "landing_page_type";
    private static final String PARAM_BIZ_ID = "biz_id";
    private static final String PARAM_PUSH_SUB_TYPE = "push_sub_type";
    /**
     * The batch id is sent under the key push_id, not batch_id.
     */
    private static final String PARAM_BATCH_ID = "push_id";
    private static final String PARAM_PUSH_CLASS = "push_class";
    private static final String PARAM_PUSH_TYPE = "push_type";
    private static final String PARAM_MSG_ID = "msg_id";
    private static final String PARAM_PUSH_REFER = "push_refer";
    private static final String PARAM_EXTRA_INFO = "extra_info";
    private static final String PARAM_LANDING = "landing_page";

    private static final String MODULE_PUSH = "push";
    private static final String MODULE_PUSH_POPUP = "push_popup";

    /**
     * Only CONTENT and INTERACT come from getEventCategory; DATA is the push_class that
     * buildBaseEvent writes by default.
     */
    private static final String TYPE_CONTENT = "CONTENT";
    private static final String TYPE_INTERACT = "INTERACT";
    private static final String TYPE_DATA = "DATA";

    private static final String ACTION_WAKEUP = "wakeup";
    private static final String ACTION_SHOW = "show";
    private static final String ACTION_CLICK = "click";
    /**
     * The remove action is sent as the string "remove".
     */
    private static final String ACTION_REMOVED = "remove";

    // push 唤醒上报
    public static void reportWakeup(String extraInfo, String pushRefer) {
        // This event does not use buildBaseEvent, so no ids, category or landing parameters are
        // attached.
        TaskEvent event = new TaskEvent();
        event.setTaskModule(MODULE_PUSH);
        event.setAction(ACTION_WAKEUP);
        event.addParam(PARAM_PUSH_REFER, pushRefer);
        event.addParam(PARAM_EXTRA_INFO, extraInfo);
        LogWriter.sendLog(event);
    }

    public static void reportShow(AbsPushData pushData, String pushClass, String pushType) {
        // Every caller in this class passes "" as msgId, so the msg_id branch in sendEvent adds
        // nothing and the "" from buildBaseEvent is what gets sent.
        sendEvent(ACTION_SHOW, pushData, "", pushClass, pushType);
    }

    public static void reportClick(AbsPushData pushData, String pushClass, String pushType) {
        sendEvent(ACTION_CLICK, pushData, "", pushClass, pushType);
    }

    public static void reportRemove(AbsPushData pushData, String pushClass, String pushType) {
        sendEvent(ACTION_REMOVED, pushData, "", pushClass, pushType);
    }

    public static void reportPopupShow(AbsPushData pushData, String pushClass, String pushType) {
        sendPopupEvent(ACTION_SHOW, pushData, "", pushClass, pushType);
    }

    public static void reportPopupClick(AbsPushData pushData, String pushClass, String pushType) {
        sendPopupEvent(ACTION_CLICK, pushData, "", pushClass, pushType);
    }

    public static void reportPopupRemove(AbsPushData pushData, String pushClass, String pushType) {
        sendPopupEvent(ACTION_REMOVED, pushData, "", pushClass, pushType);
    }

    /**
     * Same steps as sendEvent, except that the module is changed afterwards from the push value
     * set by buildBaseEvent to push_popup.
     */
    private static void sendPopupEvent(String action, AbsPushData pushData, String msgId, String pushClass, String pushType) {
        TaskEvent event = buildBaseEvent(pushData);
        event.setTaskModule(MODULE_PUSH_POPUP);
        event.setAction(action);
        // buildBaseEvent has already added push_class and push_type. The caller's values are added
        // under the same keys only when they are non-empty.
        if (!CommonUtils.isEmpty(pushClass)) {
            event.addParam(PARAM_PUSH_CLASS, pushClass);
        }
        if (!CommonUtils.isEmpty(pushType)) {
            event.addParam(PARAM_PUSH_TYPE, pushType);
        }
        if (!CommonUtils.isEmpty(msgId)) {
            event.addParam(PARAM_MSG_ID, msgId);
        }
        LogWriter.sendLog(event);
    }

    private static void sendEvent(String action, AbsPushData pushData, String msgId, String pushClass, String pushType) {
        TaskEvent event = buildBaseEvent(pushData);
        event.setAction(action);
        if (!CommonUtils.isEmpty(pushClass)) {
            event.addParam(PARAM_PUSH_CLASS, pushClass);
        }
        if (!CommonUtils.isEmpty(pushType)) {
            event.addParam(PARAM_PUSH_TYPE, pushType);
        }
        if (!CommonUtils.isEmpty(msgId)) {
            event.addParam(PARAM_MSG_ID, msgId);
        }
        LogWriter.sendLog(event);
    }

    /**
     * pushData must be non-null. Nullable strings pass through TextFormatUtils.nullToEmpty so that
     * they are sent as "". msg_id is pre-filled with "", and push_sub_type is the numeric biz type
     * as text.
     */
    private static TaskEvent buildBaseEvent(AbsPushData pushData) {
        TaskEvent event = new TaskEvent();
        event.setTaskModule(MODULE_PUSH);

        event.addParam(PARAM_MSG_ID, "");
        event.addParam(PARAM_BIZ_ID, pushData.getBizId());
        event.addParam(PARAM_BATCH_ID, pushData.getBatchId());
        event.addParam(PARAM_PUSH_CLASS, TYPE_DATA);
        event.addParam(PARAM_PUSH_TYPE, getEventCategory(pushData));
        // Example: bizType 9 gives push_sub_type "9" and push_type CONTENT.
        event.addParam(PARAM_PUSH_SUB_TYPE, String.valueOf(pushData.getBizType()));
        event.addParam(PARAM_PUSH_REFER, TextFormatUtils.nullToEmpty(pushData.getSource()));
        event.addParam(PARAM_EXTRA_INFO, TextFormatUtils.nullToEmpty(pushData.getExtraInfo()));

        addLandingParams(event, pushData);
        return event;
    }

    /**
     * With no landing value, TrumpetPushData supplies landing_page_type from getType(), and other
     * push data types get no landing parameters at all. With a landing value, the type comes from
     * that value's "type" query parameter through DeepLink.getQueryParam, with "" as the fallback,
     * and the full landing string is also sent.
     */
    private static void addLandingParams(TaskEvent event, AbsPushData pushData) {
        if (CommonUtils.isEmpty(pushData.getLanding())) {
            if (pushData instanceof TrumpetPushData) {
                event.addParam(PARAM_LANDING_TYPE, TextFormatUtils.nullToEmpty(((TrumpetPushData) pushData).getType()));
            }
        } else {
            event.addParam(PARAM_LANDING_TYPE, TextFormatUtils.nullToEmpty(DeepLink.getQueryParam(pushData.getLanding(), "type", "")));
            event.addParam(PARAM_LANDING, pushData.getLanding());
        }
    }

    /**
     * Biz types 9 and 10 map to CONTENT, and any other value maps to INTERACT; for example,
     * bizType 3 gives INTERACT.
     */
    private static String getEventCategory(AbsPushData data) {
        switch (data.getBizType()) {
            case 9:
            case 10:
                return TYPE_CONTENT;
            default:
                return TYPE_INTERACT;
        }
    }
}
