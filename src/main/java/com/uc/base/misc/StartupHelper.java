/*
 * Wires the logging library at startup. It gives the shared context a provider of common analytics
 * parameters. It then initializes the log manager with the app context, the id from
 * UtdidManager.getUtdid and a sender that uploads through NetPushReporter. Last, it calls
 * AnalyticsHelper.reportLogFiles.
 */
package com.uc.base.misc;

import com.uc.base.net.NetPushReporter;
import com.uc.elverix.mack.AppContext;
import com.uc.elverix.mack.LogManager;
import com.uc.elverix.mack.LogSender;
import com.uc.vmlite.common.AnalyticsHelper;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.manager.UtdidManager;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.utils.DeviceUtils;

public class StartupHelper {

    public static void init() {
        AppContext.getInstance().setBaseParamProvider(AnalyticsHelper::getCommonParams);
        LogManager.getInstance().init(AppContextProvider.getContext(), UtdidManager.getUtdid(),
                (logs, resultCallback) -> {
                    sendLogs(logs, resultCallback);
                });

        AnalyticsHelper.reportLogFiles();
    }

    private static void sendLogs(String logs, LogSender.ResultCallback resultCallback) {
        // The sender reports true only when the request succeeds and the response passes the JSON
        // status check. A bad status or a network error reports false, and a null result callback
        // is skipped.
        NetPushReporter.send(logs, new NetworkEngine.ResponseCallback() {
            @Override
            public boolean onSuccess(String response) {
                if (DeviceUtils.isJsonStatusOk(response)) {
                    if (resultCallback != null) {
                        resultCallback.onResult(true);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onResult(false);
                    }
                }
                return false;
            }

            @Override
            public void onError(ApiException ex) {
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
            }
        });
    }
}
