/*
 * Builds the home feed request. create gathers the load type, language, page, location, CPU info
 * and optional debug values, and uses up the one-time first-request flag in AppPrefs. parse checks
 * the newBody field of the reply to pick between the two feed parsers, so both reply formats
 * become a Result.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.feed.FeedLoadType;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.language.LanguageHelper;
import com.uc.vmlite.utils.DeviceInfo;
import com.uc.vmlite.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页视频列表请求
 *
 * 支持多语言筛选
 * 使用语言名称参数 pick_lang
 */
public class VideoFeedRequest extends BaseRequest {

    public static VideoFeedRequest create(int loadType, int page, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();

        // Load type 6 is sent as "detailplay" and every other value as "feed"; refresh_flag on the
        // next line carries the name FeedLoadType gives the same type.
        String requestPage = loadType == 6 ? "detailplay" : "feed";
        params.addQueryParam("request_page", requestPage);
        params.addQueryParam("refresh_flag", FeedLoadType.getLoadTypeName(loadType));
        params.addQueryParam("pick_lang", getLanguage());
        params.addIntParam("page", page);
        // apiver is always 4, and slot is always "UGCVideoVertical".
        params.addIntParam("apiver", 4);
        params.addQueryParam("slot", "UGCVideoVertical");
        // geo is the lon and lat config values joined by a comma, for example "1.5,2.5".
        params.addQueryParam("geo", AppConfig.getConfig("lon") + "," + AppConfig.getConfig("lat"));
        params.addQueryParam("geo_time", AppConfig.getConfig("location_time"));
        params.addQueryParam("cpu", DeviceInfo.getCpuInfo());

        // debug is sent only when AppPrefs holds a non-empty value, so an empty setting adds no
        // key at all.
        String debug = AppPrefs.getDebugParams();
        if (!StringUtils.isEmpty(debug)) {
            params.addQueryParam("debug", debug);
        }
        // The flag is read and cleared when the request is built, not when it succeeds. Only the
        // first request built after the flag is set sends first_request=1, and later ones send 0
        // even if that first one failed or was never executed.
        if (AppPrefs.isFeedFirstRequest()) {
            AppPrefs.setFeedFirstRequest(false);
            params.addQueryParam("first_request", "1");
        } else {
            params.addQueryParam("first_request", "0");
        }
        // dev_model_level is added only in developer mode.
        if (AppConfig.developerMode) {
            params.addIntParam("dev_model_level", AppConfig.devModelLevel);
        }

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.liteStatusPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new VideoFeedRequest(config);
    }

    /**
     * pick_lang carries the current language name from LanguageHelper, not a code.
     */
    private static String getLanguage() {
        return LanguageHelper.getCurrentLanguageName();
    }

    /**
     * The constructor is private, so create is the only way to get an instance.
     */
    private VideoFeedRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String result) throws JSONException {

        // The body is parsed once here to read the flag and again by whichever parser is chosen.
        boolean newBody = isNewBody(result);
        if (newBody) {
            return UgcFeedParser.parseStatusFeed(result, "UGCVideoStatus");
        } else {
            //兼容旧协议数据结构
            return UgcFeedParser.parseFeedPage(result, "UGCVideoStatus");
        }
    }

    //新的数据结构
    private boolean isNewBody(String result) throws JSONException {
        // Only newBody equal to 1 selects the new format; a missing field or another value, such
        // as 0 or 2, falls back to the old one. A body that is not JSON throws JSONException here,
        // before either parser runs.
        JSONObject jo = new JSONObject(result);
        if (jo.has("newBody")) {
            return jo.optInt("newBody") == 1;
        } else {
            return false;
        }
    }
}
