/*
 * Static helpers for the push code. They read the source extra from a service intent, check
 * whether this app's main process is in the foreground, map push JSON into cache records or pull
 * data, and check a permanent push's show window. The helpers are independent of one another, and
 * both parsers return null on failure instead of throwing.
 */
package com.uc.base.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.uc.base.net.model.PullData;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.PermanentPushData;
import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.vmlite.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class PushUtils {

    public static String getSourceFromIntent(Intent intent) {
        // A null intent, a failing extra lookup or an empty extra all yield other, so callers
        // never receive null or an empty string.
        String sourceValue = "other";
        if (intent != null) {
            try {
                sourceValue = intent.getStringExtra("source");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(sourceValue)) {
                sourceValue = "other";
            }
        }
        return sourceValue;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> procInfos;
        try {
            procInfos = am.getRunningAppProcesses();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (procInfos != null && !procInfos.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                // Only the process whose name equals the package name counts, so a secondary
                // process named package:suffix never makes this true. A null manager, a failing
                // lookup or an empty list return false.
                if (procInfo.processName.equals(context.getPackageName())
                        && procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * Missing string fields become "" and bizType becomes 0, and status is always
     * STATUS_DELIVERED. Malformed JSON returns null, so callers must check for it. The record's
     * fields hold the values that AbsPushData.loadCache reads from them: msgId the title, title
     * the desc, icon the create time, and so on.
     */
    public static PushCacheRecord parsePushData(String data, String source) {
        PushCacheRecord pushData = new PushCacheRecord();
        try {
            JSONObject jsonObj = new JSONObject(data);
            pushData.setType(jsonObj.optInt("bizType", 0));
            pushData.setIcon(jsonObj.optString("cTime", ""));
            // org.json's optString turns a JSON null into the text null, so an explicit null
            // landing is stored as an empty string instead.
            pushData.setContent(jsonObj.isNull("landing") ? "" : jsonObj.optString("landing", ""));
            pushData.setTitle(jsonObj.optString("desc", ""));
            pushData.setExtra(jsonObj.optString("seq", ""));
            pushData.setMsgId(jsonObj.optString("showTitle", ""));
            pushData.setUrl(jsonObj.optString("payload", ""));
            pushData.setStatus(PushConstants.STATUS_DELIVERED);
            pushData.setExt(jsonObj.optString("bizId", ""));
            // The erase id is filled from bizId, not from a separate key.
            pushData.setTag(jsonObj.optString("bizId", ""));
            // extraInfo comes from the caller's source argument, while source comes from the JSON.
            pushData.setSound(StringUtils.isEmpty(source) ? "" : source);
            pushData.setPayload(jsonObj.optString("batchId", ""));
            pushData.setChannel(jsonObj.optString("source", ""));
            pushData.setPushTime(jsonObj.optString("tag", ""));
            return pushData;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isWithinShowTime(AbsPushData data) {
        // Times are in seconds, and the window includes showBegin but excludes showEnd: with begin
        // 100 and end 200, now 100 is shown and now 200 is not. Any data that is not
        // PermanentPushData is always within its show time.
        long now = System.currentTimeMillis() / 1000;
        if (data instanceof PermanentPushData) {
            PermanentPushData d = (PermanentPushData) data;
            if (d.getShowEnd() <= now || d.getShowBegin() > now) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    public static PullData parsePullData(String data) {
        PullData pullData = new PullData();
        try {
            JSONObject jsonObj = new JSONObject(data);
            // optString and optInt without a fallback give an empty string and 0 for missing keys.
            pullData.setTitle(jsonObj.optString("title"));
            pullData.setShowTitle(jsonObj.optString("showTitle"));
            pullData.setDesc(jsonObj.optString("desc"));
            pullData.setBizType(jsonObj.optInt("bizType"));
            pullData.setLanding(jsonObj.optString("landing"));
            JSONObject payloadObj;
            // Unlike the other keys, payload is required and must be an object: getJSONObject
            // throws when it is absent or of another type, and the whole parse then returns null.
            payloadObj = jsonObj.getJSONObject("payload");
            pullData.setPayload(payloadObj == null ? "" : payloadObj.toString());
            pullData.setSeq(jsonObj.optString("seq"));
            pullData.setCTime(jsonObj.optString("cTime"));
            pullData.setSource(jsonObj.optString("source"));
            pullData.setBizId(jsonObj.optString("bizId"));
            pullData.setBatchId(jsonObj.optString("batchId"));
            pullData.setExtraInfo(jsonObj.optString("extraInfo"));
            pullData.setTag(jsonObj.optString("tag"));
            return pullData;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
