package com.uc.base.net;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;

/**
 * Sends the stat logs and the pushed items that were shown or opened to the event server.
 */
public class NetPushReporter {

    /**
     * Posts a batch of logs (JSON text) to the event server; the callback may be null.
     */
    public static void send(String logs, NetworkEngine.ResponseCallback callback) {
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("request_time", String.valueOf(System.currentTimeMillis() / 1000));
        request.addQueryParam("log_data", logs);
        NetworkEngine.getInstance().postRequest(ApiUrls.resolveHost(ApiUrls.eventServerUrl + ApiUrls.clientEventPath), request, callback);
    }

    /**
     * Reports a pushed item, named "recoId_itemId", with its position, title and source.
     */
    public static void report(String itemId, String position, String title, String source) {
        NetStats.reportItem(itemId, position, title, source);
    }

    /**
     * Reports a push that was opened without an item of its own.
     */
    public static void report() {
        report("", "0", "", "push");
    }
}
