/*
 * Configures the UploadSdk singleton for the upload process, all in the single call
 * initOnUploadProcess. It sets debug mode, event and record forwarding to UploadStatReporter and
 * UploadLogV1, a base-params provider, a request signer, a network check, the upload URL, task
 * lifecycle callbacks and the save-record params builder. Each hook is installed on the SDK
 * instance, so it only takes effect once this method has run.
 */
package com.uc.vmlite.ui.ugc.Upload;

import android.util.Log;

import com.lanreza.rainbow.EventTracker;
import com.lanreza.rainbow.UploadSdk;
import com.lanreza.rainbow.UploadTaskCallback;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.ui.ugc.status.upload.NetworkDetector;
import com.uc.vmlite.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UploadBackground {
    private static void log(String msg) {
        UploadUtils.log("UploadBackground " + msg);
    }

    public static void initOnUploadProcess() {
        UploadSdk.getInstance().setDebugMode(AppConfig.debugMode);
        // Generic SDK events go to UploadStatReporter, while task-level and save-record outcomes
        // are routed to the matching UploadLogV1 handlers.
        EventTracker.setListener(new EventTracker.EventListener() {
            @Override
            public void onEvent(String event, Map<String, String> attrs) {
                UploadStatReporter.reportEvent(event, attrs);
            }

            @Override
            public void onTaskEvent(String event, UploadMasterInfo info) {
                UploadLogV1.onSaveRecordRequest(event, info);
            }

            @Override
            public void onRecordSaved(UploadMasterInfo info, String response) {
                UploadLogV1.onSaveRecordSuccess(info, response);
            }

            @Override
            public void onTaskWarning(UploadMasterInfo info, String warning) {
                UploadLogV1.onSaveRecordFail(info, warning);
            }
        });
        log("initOnUploadProcess step.1 ");
        // Builds the full base request params on each call; any Throwable is logged with its stack
        // trace and null is returned instead of propagating.
        UploadSdk.getInstance().setParamsProvider(() -> {
            try {
                log("initOnUploadProcess.onInitBaseRequestParam ");
                return BaseRequest2.create().getAllParams();
            } catch (Throwable e) {
                log("initOnUploadProcess, failed exp=" + Log.getStackTraceString(e));
            }
            return null;
        });
        // Extra params: a random uuid and a signature over all params
        UploadSdk.getInstance().setSigner((params, paramsEx) -> {
            // ret starts with just the fresh uuid so that uuid takes part in the signature.
            Map<String, String> ret = new HashMap<>();
            ret.put("uuid", String.valueOf(UUID.randomUUID()));
            Map<String, String> all = new HashMap<>();
            all.putAll(params);
            all.putAll(paramsEx);
            // Merge order matters: later putAll calls overwrite earlier keys, so paramsEx beats
            // params and the generated uuid beats both.
            all.putAll(ret);
            // The sign covers every merged key except "sign" itself. For example, params {a=1} and
            // paramsEx {b=2} are signed as {a, b, uuid}, and only {uuid, sign} is returned for the
            // SDK to add.
            ret.put("sign", SignUtils.signParams(all));
            return ret;
        });
        // Network availability is delegated to the shared NetworkDetector, evaluated each time the
        // SDK asks.
        UploadSdk.getInstance().setNetworkChecker(() -> NetworkDetector.getInstance().isNetworkAvailable());
        UploadSdk.getInstance().setUploadUrl(ApiUrls.buildGatewayUrl("/gateway/v1/config/getUploadUrl"));
        // Each task lifecycle callback maps one-to-one onto an UploadLogV1 analytics method;
        // failures also carry the SDK's error string.
        UploadSdk.getInstance().setTaskCallback(new UploadTaskCallback() {
            @Override
            public void onTaskAdded(UploadMasterInfo info) {
                UploadLogV1.onAddUploadTask(info);
            }

            @Override
            public void onTaskStopped(UploadMasterInfo info) {
                UploadLogV1.onStopUploadTask(info);
            }

            @Override
            public void onTaskDeleted(UploadMasterInfo info) {
                UploadLogV1.onDeleteUploadTask(info);
            }

            @Override
            public void onTaskStarted(UploadMasterInfo info) {
                UploadLogV1.onStartUploadTask(info);
            }

            @Override
            public void onUploadCompleted(UploadMasterInfo info) {
                UploadLogV1.onUploadSuccess(info);
            }

            @Override
            public void onUploadFailed(UploadMasterInfo info, String error) {
                UploadLogV1.onUploadFailed(info, error);
            }
        });
        // Save-record request parameters are built by UploadUtils.buildSaveRecordParams through
        // this method reference.
        UploadSdk.getInstance().setSaveRecordParamsBuilder(UploadUtils::buildSaveRecordParams);
    }
}
