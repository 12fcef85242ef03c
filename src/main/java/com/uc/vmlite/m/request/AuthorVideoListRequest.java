/*
 * Requests one page of an author's videos, identified by uploader_uid. Location and slot go out as
 * query parameters. The reply is parsed by UgcFeedParser.parseVideoList under the label
 * "author_video_list".
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class AuthorVideoListRequest extends BaseRequest {

    /**
     * refreshFlag is sent exactly as given, not mapped from loadType as FeedRequest does. loadType
     * only sets the request tag.
     */
    public static AuthorVideoListRequest fetchAuthorVideos(int loadType, String refreshFlag, String authorId, int page, String slot, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("uploader_uid", authorId);
        params.addIntParam("page", page);
        params.addQueryParam("refresh_flag", refreshFlag);
        params.addQueryParam("slot", slot);
        // Sent as "lon,lat" from the stored config; if either value is null, Java string
        // concatenation sends the text "null" in its place.
        params.addQueryParam("geo", AppConfig.getConfig("lon") + "," + AppConfig.getConfig("lat"));
        params.addQueryParam("geo_time", AppConfig.getConfig("location_time"));

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.likeVideoListPath))
                .setCachePolicy(CachePolicy.NETWORK_FIRST_CACHE_AFTER.withCacheTime(24))
                .setParams(params)
                .setRequestTag(loadType)
                .setMode(2)
                .setCallback(callback);

        return new AuthorVideoListRequest(config);
    }

    /**
     * Public, so callers may also build this request from their own Config instead of the factory.
     */
    public AuthorVideoListRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        // A malformed body raises JSONException out of parse, because nothing here catches it.
        return UgcFeedParser.parseVideoList(jsonContent, "author_video_list");
    }
}
