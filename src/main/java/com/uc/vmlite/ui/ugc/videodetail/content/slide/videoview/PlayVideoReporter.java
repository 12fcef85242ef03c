/*
 * Posts play-start and play-end reports to the server API through NetworkEngine with the no-cache,
 * network-only policy. reportPostPlay also forwards its query params to RTSUtils as a play event,
 * while reportPlayEnd reads most of its params from the UGCVideo itself and sends nothing else.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview;

import android.text.TextUtils;

import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.LogUtils;
import com.uc.vmlite.utils.RTSUtils;

import org.json.JSONObject;

public class PlayVideoReporter {
    /**
     * Maps its arguments onto query params: poiId goes out as reco_id and requestId as id. No
     * argument is checked for null here.
     */
    public static void reportPostPlay(String poiId, String requestId, String mediaRateS,
            String playId, String startWay, String cdata) {
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("reco_id", poiId);
        request.addQueryParam("id", requestId);
        request.addQueryParam("media_rate_s", mediaRateS);
        request.addQueryParam("play_id", playId);
        request.addQueryParam("start_way", startWay);
        request.addQueryParam("cdata", cdata);
        NetworkEngine.getInstance().postWithPolicy(ApiUrls.buildApiUrl(ApiUrls.playVideoPath), request,
                NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK, new NetworkEngine.ResponseCallback() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public boolean onSuccess(String data) {
                        try {
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject object = new JSONObject(data);
                                String status = object.optString("status");
                                // Only a non-empty body whose JSON status is the string "1" is
                                // logged as success. An empty body or another status changes
                                // nothing, and a parse failure only prints its stack trace.
                                if ("1".equals(status)) {
                                    LogUtils.log("postPlayVideo", "success");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
        // Runs right after the post call with the same params, whatever the request's later
        // outcome.
        RTSUtils.reportEvent("play", request.getAllParams());
    }

    /**
     * A null data sends nothing. reco_id is filled from getRecoId() and cdata from
     * getCdata().
     */
    public static void reportPlayEnd(UGCVideo data, String mediaRateE, long loadTimeS,
            long stuckNum, long loadTimeA, String duration, String endTs, String playTime, int exitWay,
            String startWay) {
        if (data == null) {
            return;
        }
        // Unlike reportPostPlay, id comes from data, zipper from its reason field and play_id from
        // getRequestId(). The numeric figures use the typed long and int adders.
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("id", data.getId());
        request.addQueryParam("zipper", data.reason);
        request.addQueryParam("reco_id", data.getRecoId());
        request.addQueryParam("play_id", data.getRequestId());
        request.addQueryParam("cdata", data.getCdata());
        request.addQueryParam("duration", duration);
        request.addQueryParam("end_ts", endTs);
        request.addLongParam("load_time_s", loadTimeS);
        request.addLongParam("load_time_a", loadTimeA);
        request.addQueryParam("play_time", playTime);
        request.addQueryParam("media_rate_e", mediaRateE);
        request.addLongParam("stuck_num", stuckNum);
        request.addIntParam("exit_way", exitWay);
        request.addQueryParam("start_way", startWay);
        NetworkEngine.getInstance().postWithPolicy(ApiUrls.buildApiUrl(ApiUrls.playCompletePath), request,
                NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK, new NetworkEngine.ResponseCallback() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public boolean onSuccess(String data) {
                        // The response body is ignored.
                        return false;
                    }
                });
    }
}
