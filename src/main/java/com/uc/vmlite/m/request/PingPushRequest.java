/*
 * Pings "/v1/usermsg/pingpush" over the network with no parameters and turns the reply into a list
 * of PullData. parse copies status into statusCode and hands each entry of the data array to
 * PushUtils.parsePullData, keeping the items in array order. Every failure, including a null body,
 * ends in a null result.
 */
package com.uc.vmlite.m.request;

import com.uc.base.net.model.PullData;
import com.uc.base.push.PushUtils;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingPushRequest extends BaseRequest {
    public static PingPushRequest create(Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl("/v1/usermsg/pingpush"))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);
        return new PingPushRequest(config);
    }

    public PingPushRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String result) {
        // A null body returns null before any JSON work.
        if (result == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            Result<List<PullData>> response = new Result<>();
            response.statusCode = jsonObject.optInt("status");

            // A missing or empty data array gives an empty list, not null, so data is non-null
            // whenever the body parses.
            JSONArray dataArray = jsonObject.optJSONArray("data");
            List<PullData> pullData = new ArrayList<>();
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    // Each entry is read with getString, and whatever parsePullData returns is
                    // added without a null check.
                    PullData item = PushUtils.parsePullData(dataArray.getString(i));
                    pullData.add(item);
                }
            }
            response.data = pullData;
            return response;
        } catch (Exception e) {

        }

        // Reached only after an exception is caught, so the caller gets the same null for a bad
        // body as for a null one, and any partly built list is dropped.
        return null;
    }
}
