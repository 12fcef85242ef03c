/*
 * Pulls tool items from the gateway path "/gateway/v1/pull/tool" over the network with no
 * parameters. The parsing loop matches PingPushRequest's, but the PullData list is wrapped in a
 * PullResponse and stored in response.data.data.
 */
package com.uc.vmlite.m.request;

import com.uc.base.net.model.PullData;
import com.uc.base.net.model.PullResponse;
import com.uc.base.push.PushUtils;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolPullRequest extends BaseRequest {

    public static ToolPullRequest create(Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();

        Config config = new Config()
                .setUrl(ApiUrls.buildGatewayUrl("/gateway/v1/pull/tool"))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new ToolPullRequest(config);
    }

    public ToolPullRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String result) {
        // Any exception in this block, such as a body that is not JSON, is caught and leads to the
        // null return below.
        try {
            JSONObject jsonObject = new JSONObject(result);

            Result<PullResponse> response = new Result<>();
            response.statusCode = jsonObject.optInt("status");

            JSONArray dataArray = jsonObject.optJSONArray("data");
            List<PullData> pullData = new ArrayList<>();
            // A missing or empty data array leaves an empty list inside a non-null PullResponse.
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    // Entries are read as strings and added in order, whatever parsePullData
                    // returns.
                    PullData item = PushUtils.parsePullData(dataArray.getString(i));
                    pullData.add(item);
                }
            }
            response.data = new PullResponse();
            response.data.data = pullData;
            return response;
        } catch (Exception e) {

        }
        // Reached only after a caught exception, so callers cannot tell a bad body from any other
        // failure.
        return null;
    }
}
