/*
 * Routes SDK tracking to one app-supplied EventListener kept in a static field, and every track
 * method does nothing until setListener supplies one. Generic events go to onEvent with a string
 * map. trackTaskEvent adds the task id under "id", and both failure helpers send "rainbow_failed"
 * with a "reason" plus either the task id or a "type" step name. Record, log-result and
 * fail-reason calls skip the map and go straight to onTaskEvent, onRecordSaved and onTaskWarning.
 * Each dispatch reads the field once into a local, so the null check and the call use the same
 * listener.
 */
package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    /**
     * The single receiver for all events: setting a new one replaces the old, and null turns
     * tracking off.
     */
    private static EventListener listener;

    public interface EventListener {

        void onRecordSaved(UploadMasterInfo uploadInfo, String response);

        void onTaskEvent(String eventStr, UploadMasterInfo uploadInfo);

        void onEvent(String eventStr, Map<String, String> dict);

        void onTaskWarning(UploadMasterInfo uploadInfo, String warningStr);
    }

    public static void setListener(EventListener eventListener) {
        EventTracker.listener = eventListener;
    }

    public static void trackEvent(String eventStr, Map<String, String> dict) {
        EventListener current = listener;
        if (current != null) {
            current.onEvent(eventStr, dict);
        }
    }

    public static void trackEvent(String eventStr) {
        // The cast selects the map overload, so a plain event reaches onEvent with a null map, not
        // an empty one.
        trackEvent(eventStr, (Map<String, String>) null);
    }

    public static void trackTaskEvent(String eventStr, UploadMasterInfo uploadInfo) {
        Map<String, String> info = new HashMap<>();
        // getId gives "info_is_null" for a null uploadInfo, so the map always holds an "id" key.
        info.put("id", UploadInfoMapper.getId(uploadInfo));
        trackEvent(eventStr, info);
    }

    public static void trackTaskFailed(UploadMasterInfo uploadInfo, String errorStr) {
        Map<String, String> info = new HashMap<>();
        info.put("id", UploadInfoMapper.getId(uploadInfo));
        info.put("reason", errorStr);
        trackEvent("rainbow_failed", info);
    }

    public static void trackFailed(String step, String errorStr) {
        Map<String, String> info = new HashMap<>();
        info.put("type", step);
        info.put("reason", errorStr);
        trackEvent("rainbow_failed", info);
    }

    public static void trackRecord(String eventStr, UploadMasterInfo uploadInfo) {
        EventListener current = listener;
        if (current != null) {
            current.onTaskEvent(eventStr, uploadInfo);
        }
    }

    public static void trackLogResult(UploadMasterInfo uploadInfo, String response) {
        EventListener current = listener;
        if (current != null) {
            current.onRecordSaved(uploadInfo, response);
        }
    }

    public static void trackFailReason(UploadMasterInfo uploadInfo, String warningStr) {
        EventListener current = listener;
        if (current != null) {
            current.onTaskWarning(uploadInfo, warningStr);
        }
    }
}
