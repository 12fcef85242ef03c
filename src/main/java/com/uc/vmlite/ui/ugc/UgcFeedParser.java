/*
 * Turns JSON responses from the feed, hashtag, search, user and follow endpoints into
 * BaseRequest.Result objects, and also holds helpers for relative times, poster URLs and show
 * reporting. Most parsers follow one path: check that "status" is "1", copy the paging fields,
 * decrypt the "data" string with AesCipher, then map its items through parseFeedItem, parseFollow
 * or Gson. parseStatusFeed instead binds the whole response with Gson and builds play URLs through
 * the nested VideoUrlBuilder. reportVideoShow and reportVisibleVideos read the RecyclerView
 * children on screen and mark what they report (a show flag or a pinned flag) so later passes can
 * skip those items. The shared static state is qualityByNetwork, filled when the class loads;
 * preloadEnabled, set by an async callback; and screen metrics cached on first use.
 */
package com.uc.vmlite.ui.ugc;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.uc.base.net.model.HashTagTrending;
import com.uc.base.net.model.RecordMVResponse;
import com.uc.base.net.model.SearchResult;
import com.uc.base.net.model.StatusFeedResponse;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.core.ugc.SongInfo;
import com.uc.vmlite.entity.UGCFollow;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.feed.FeedLayout;
import com.uc.vmlite.m.request.FeedShowReportRequest;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.operate.OperateCallback;
import com.uc.vmlite.operate.OperateManager;
import com.uc.vmlite.operate.OperateRange;
import com.uc.vmlite.ui.discover.DiscoverItem;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ImageUrlUtils;
import com.uc.vmlite.utils.TextFormatUtils;
import com.uc.vmlite.utils.PrefUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.widgets.item.VideoShowLogHost;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;
import com.uc.elverix.mack.LogManager;
import com.elverix.base.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UgcFeedParser {
    /**
     * Maps a network name to a quality name. loadQualityConfig replaces it with a new map whenever
     * the config holds a non-empty array, so it stays null if the config is empty or can't be
     * parsed.
     */
    public static Map<String, String> qualityByNetwork = null;
    private static final int[] coverColors = new int[]{R.color.ugc_default_video_cover_color1, R.color.ugc_default_video_cover_color2,
            R.color.ugc_default_video_cover_color3, R.color.ugc_default_video_cover_color4, R.color.ugc_default_video_cover_color5,
            R.color.ugc_default_video_cover_color6, R.color.ugc_default_video_cover_color7, R.color.ugc_default_video_cover_color8,
            R.color.ugc_default_video_cover_color9, R.color.ugc_default_video_cover_color10, R.color.ugc_default_video_cover_color11,
            R.color.ugc_default_video_cover_color12};

    /**
     * Caches the last value that isRecordSupported read from preferences; it is only updated once
     * the codec check has been recorded.
     */
    private static boolean supportRecord = false;
    /**
     * headerHeightPx and screenHeightPx are computed on the first reportVisibleVideos call (0
     * means not yet computed); screenTopPx is overwritten on every call with the list's top edge
     * on screen.
     */
    private static int headerHeightPx;
    private static int screenHeightPx;
    private static int screenTopPx;

    private static int loggedFlag;
    /**
     * Written asynchronously by the registerPreloadListener callback; it is true only when that
     * callback returned code 1.
     */
    private static boolean preloadEnabled;

    static {
        // Runs once when the class loads, so qualityByNetwork reflects the config as it was then;
        // a later change needs another loadQualityConfig call.
        loadQualityConfig(AppConfig.getConfig("select_quality_by_network"));
    }

    /**
     * Same as parseFeedPage with a null share channel, so every item ends up with a null channel.
     */
    public static BaseRequest.Result<UGCVideoFeed> parseFeed(String result) throws JSONException {
        return parseFeedPage(result, null);
    }

    public static BaseRequest.Result<UGCVideoFeed> parseFeedPage(String result, String channel) throws JSONException {
        BaseRequest.Result<UGCVideoFeed> r = new BaseRequest.Result<UGCVideoFeed>();
        // Throws JSONException when result is not a JSON object, and the exception propagates to
        // the caller.
        JSONObject obj = new JSONObject(result);
        String status = obj.optString("status");
        // Any status other than the string "1" is a failure, and so is a missing key, since
        // optString then gives "". The message is copied only when the key exists.
        if (!"1".equals(status)) {
            r.statusCode = 0;
            r.message = obj.has("message") ? obj.optString("message") : "";
            return r;
        }
        r.statusCode = 1;
        String abtag = "";
        // The abtag goes into LogManager's global params and is passed to parseFeedItem, which
        // stores it on every item as its comment.
        if (obj.has("abtag")) {
            abtag = obj.optString("abtag");
            LogManager.getInstance().putParam("abtag", abtag);
        }
        // optInt yields 0 when "next" is absent, and the same value is written to both r.nextPage
        // and the feed.
        int nextPageNum = obj.optInt("next");
        r.nextPage = nextPageNum;
        UGCVideoFeed feed = new UGCVideoFeed();
        feed.setNextPageNum(nextPageNum);
        int newBody = obj.optInt("newBody");
        feed.setNewBody(newBody);
        int popUpLang = obj.optInt("popUpLang");
        feed.setPopUpLang(popUpLang);
        String feedTitle = obj.optString("title");
        // Title and total are set only when their keys exist, so the feed otherwise keeps its own
        // defaults.
        if (obj.has("title")) {
            feed.setTitle(feedTitle);
        }

        int feedTotalNum = obj.optInt("total");
        if (obj.has("total")) {
            feed.setTotalDataCount(feedTotalNum);
        }
        feed.setRecoId(obj.optString("reco_id"));
        feed.setCdata(obj.optString("cdata"));
        feed.setShowRatio(obj.optDouble("show_ratio"));

        // "data" holds an encrypted string whose decrypted text must be a JSON array. If the text
        // is empty before or after decryption, no video list is set.
        String data = obj.optString("data");
        if (!TextUtils.isEmpty(data)) {
            data = AesCipher.decrypt(data);
        }

        if (!TextUtils.isEmpty(data)) {
            List<UGCVideo> videoList = new ArrayList<UGCVideo>();
            JSONArray dataArray = new JSONArray(data);
            for (int i = 0; i < dataArray.length(); i++) {
                // optJSONObject gives null for entries that are not objects. parseFeedItem returns
                // null for those and for unknown types, and such entries are dropped.
                UGCVideo video = parseFeedItem(abtag, dataArray.optJSONObject(i));
                if (video != null) {
                    video.setShareChannel(channel);
                    // Every item carries the page's reco id and cdata. reportVisibleVideos later
                    // groups shown items by these values.
                    video.setRecoId(feed.getRecoIdText());
                    video.setCdata(feed.getCdata());
                    videoList.add(video);
                }
            }
            feed.setVideoList(videoList);
        }
        r.data = feed;
        return r;
    }

    /**
     * Gson maps the whole response here, and "data" is read as a plain object without decryption.
     * Several bean fields go into setters under other names, as parseFeedItem also does:
     * debug_string into groupId and download_num into the field ugcStatus. Consumers read those setters, so
     * the pairings must stay aligned.
     */
    public static BaseRequest.Result<UGCVideoFeed> parseStatusFeed(String result, String channel) throws JSONException {
        BaseRequest.Result<UGCVideoFeed> r = new BaseRequest.Result<>();
        JSONObject obj = new JSONObject(result);
        String status = obj.optString("status");
        // The status is checked on the raw JSON before Gson binds the response, so failures never
        // reach the bean mapping.
        if (!"1".equals(status)) {
            r.statusCode = 0;
            r.message = obj.has("message") ? obj.optString("message") : "";
            return r;
        }

        Gson gson = new Gson();
        StatusFeedResponse statusResponse = gson.fromJson(result, StatusFeedResponse.class);
        LogManager.getInstance().putParam("abtag", statusResponse.getAbTag());
        r.nextPage = statusResponse.getNext();
        // statusCode comes from the bound bean here, not from a fixed 1 as in the text parsers.
        r.statusCode = statusResponse.getStatus();
        UGCVideoFeed ugcVideoFeed = new UGCVideoFeed();
        ugcVideoFeed.setNextPageNum(statusResponse.getNext());
        ugcVideoFeed.setNewBody(statusResponse.getNewBody());
        ugcVideoFeed.setPopUpLang(statusResponse.getPopUpLang());
        ugcVideoFeed.setRecoId(statusResponse.getRecoid());
        ugcVideoFeed.setCdata(statusResponse.getCdata());
        ugcVideoFeed.setShowRatio(statusResponse.getShowRatio());


        // dataBean carries the shared URL prefixes (uploader poster, share, poster and video),
        // which are combined with each item's own fields below.
        StatusFeedResponse.DataBean dataBean = statusResponse.getData();
        List<UGCVideo> videoList = new ArrayList<>();
        UGCVideo ugcVideo;
        for (StatusFeedResponse.VideoBean bean : dataBean.getFeedVideoDatas()) {
            ugcVideo = new UGCVideo();
            ugcVideo.setSource(bean.getType());
            ugcVideo.setId(bean.getId());
            ugcVideo.setTitle(bean.getTitle());
            ugcVideo.setViewNum(String.valueOf(bean.getView_num()));
            ugcVideo.setShareNum(String.valueOf(bean.getShare_num()));
            ugcVideo.setLikeCount(String.valueOf(bean.getLike_num()));
            ugcVideo.setUploaderName(bean.getUp_name());
            ugcVideo.setUploaderUid(bean.getUp_id());
            // The uploader poster is the shared prefix followed directly by the item's relative
            // path, with no separator added.
            ugcVideo.setUploaderPoster(dataBean.getUpPostPrefix() + bean.getUp_poster());
            ugcVideo.setShareUrl(buildShareUrl(bean.getId(), dataBean.getSharePrefix()));
            ugcVideo.setShareMsg(bean.getShare_msg());
            // A like_flag of "1" means liked; any other value, including null, means not liked.
            ugcVideo.setLiked(StringUtils.isEqual("1", bean.getLike_flag()));
            ugcVideo.setPoster(buildPosterUrl(bean.getId(), dataBean.getPosterPrefix(), bean.getPoster()));
            ugcVideo.setPosterWidth(bean.getWidth());
            ugcVideo.setPosterHeight(bean.getHeight());
            ugcVideo.setUploadTime(String.valueOf(bean.getCreate_time()));
            ugcVideo.setFollowFlag(bean.getFollow_flag());
            ugcVideo.setCommentNum(String.valueOf(bean.getComment_num()));
//          支持合拍
            ugcVideo.setMergeVideoId(bean.getMerge_video_id());
            ugcVideo.setMergeVideoUid(bean.getMerge_video_uid());
            ugcVideo.setMergeCover(bean.getMerge_lrc_url());

            ugcVideo.setGroupId(bean.getDebug_string());
            ugcVideo.setDownloadCount(String.valueOf(bean.getDownload_num()));
            // The response abtag is stored as the item's comment, as parseFeedItem does with its
            // abTag argument; reportVideoShow sends these comments as "abtags".
            ugcVideo.setComment(statusResponse.getAbTag());

            ugcVideo.setReason(bean.getZipper());
            ugcVideo.setExtraId(bean.getSubscript());
            ugcVideo.setRecoId(statusResponse.getRecoid());
            ugcVideo.setCdata(statusResponse.getCdata());
            ugcVideo.setShareChannel(channel);
            // Only absolute URLs (starting with "http") are used directly. Any other url is a
            // media name that the media_urls loop below resolves.
            if (!StringUtils.isEmpty(bean.getUrl()) && bean.getUrl().startsWith("http")) {
                ugcVideo.setUrl(bean.getUrl());
            }
            // Here wm_urls become video rates and media_urls become labels. parseFeedItem assigns them
            // the other way round.
            List<String> wm_urls = bean.getWm_urls();
            // Each raw entry must have the form "name: part0:part1..."; VideoUrlBuilder splits it
            // and builds the play URL.
            if (wm_urls != null) {
                List<UGCPair> videoRate = new ArrayList<>();
                for (String raw : wm_urls) {
                    VideoUrlBuilder urlBuilder = new VideoUrlBuilder(dataBean.getVurlPrefix(), bean.getId(), raw);
                    UGCPair urlInfo = urlBuilder.toVideoRate();
                    videoRate.add(urlInfo);
                }
                ugcVideo.setVideoRates(videoRate);
            }
//          多视频源
            List<String> media_urls = bean.getMedia_urls();
            if (media_urls != null) {
                List<UGCVideo.UGCVideoLabel> labels = new ArrayList<>();
                String mainUrl = bean.getUrl();
                for (String info : media_urls) {
                    VideoUrlBuilder urlBuilder = new VideoUrlBuilder(dataBean.getVurlPrefix(), bean.getId(), info);
                    // When the main url is a bare name, each entry's label key is compared with
                    // "mp4_" plus that name. For example, url "hd" matches an entry named "hd"
                    // (key "mp4_hd"), and that entry's play URL becomes the item's url. If nothing
                    // matches, url stays unset; if several entries match, the last one wins.
                    if (!StringUtils.isEmpty(mainUrl) && !mainUrl.startsWith("http")) {
                        if (StringUtils.isEqual("mp4_" + bean.getUrl(), urlBuilder.toMediaUrl().getLabelKey())) {
                            ugcVideo.setUrl(urlBuilder.buildPlayUrl());
                        }
                    }
                    labels.add(urlBuilder.toMediaUrl());
                }
                ugcVideo.setLabels(labels);
            }
            videoList.add(ugcVideo);
        }
        ugcVideoFeed.setVideoList(videoList);
        r.data = ugcVideoFeed;
        return r;
    }

    /**
     * Builds "<sharePrefix>?id=<id>&appver=<appver>&chid=<appid>&ptype=", ending with an empty
     * ptype value. For example, id "123" gives prefix + "?id=123&appver=...&chid=...&ptype=".
     */
    private static String buildShareUrl(String id, String sharePrefix) {
        StringBuffer shareUrl = new StringBuffer();
        shareUrl.append(sharePrefix);
        shareUrl.append("?");
        shareUrl.append("id=").append(id);
        shareUrl.append("&appver=").append(AppConfig.getConfig("appver"));
        shareUrl.append("&chid=").append(AppConfig.getConfig("appid"));
        shareUrl.append("&ptype=");
        return shareUrl.toString();
    }

    /**
     * A non-empty extra is simply appended to the prefix. Otherwise the path comes from the last
     * four characters of the id: "abcd1234" gives prefix + "12/34/abcd1234.jpg?". The id must then
     * have at least four characters, or substring throws.
     */
    private static String buildPosterUrl(String id, String posterPrefix, String extra) {
        if (!StringUtils.isEmpty(extra)) {
            return posterPrefix + extra;
        }
        StringBuffer posterUrl = new StringBuffer();
        posterUrl.append(posterPrefix);
        String dir2 = id.substring(id.length() - 2);
        String dir1 = id.substring(id.length() - 4, id.length() - 2);
        posterUrl.append(dir1).append("/").append(dir2).append("/").append(id).append(".jpg?");
        return posterUrl.toString();
    }

    /**
     * Works like parseFeedPage, except that a failure sets no message and the decrypted data is an
     * object holding "videos" and "hashtags" rather than a bare array.
     */
    public static BaseRequest.Result<UGCVideoFeed> parseHashtagFeed(String result, String channel) throws JSONException {
        BaseRequest.Result<UGCVideoFeed> r = new BaseRequest.Result<UGCVideoFeed>();
        JSONObject obj = new JSONObject(result);
        String status = obj.optString("status");
        if (!"1".equals(status)) {
            r.statusCode = 0;
            return r;
        }
        r.statusCode = 1;
        String abtag = "";
        if (obj.has("abtag")) {
            abtag = obj.optString("abtag");
            LogManager.getInstance().putParam("abtag", abtag);
        }
        int nextPageNum = obj.optInt("next");
        r.nextPage = nextPageNum;
        UGCVideoFeed feed = new UGCVideoFeed();
        feed.setNextPageNum(nextPageNum);
        String feedTitle = obj.optString("title");
        if (obj.has("title")) {
            feed.setTitle(feedTitle);
        }
        int feedTotalNum = obj.optInt("total");
        if (obj.has("total")) {
            feed.setTotalDataCount(feedTotalNum);
        }
        feed.setRecoId(obj.optString("reco_id"));
        feed.setCdata(obj.optString("cdata"));
        feed.setShowRatio(obj.optDouble("show_ratio"));
        String data = obj.optString("data");
        String videos = "";
        if (!TextUtils.isEmpty(data)) {
            data = AesCipher.decrypt(data);
            // The decrypted text must be a JSON object; otherwise this throws JSONException, and
            // so does an empty result.
            JSONObject dataObj = new JSONObject(data);
            if (dataObj.has("videos")) {
                // optString returns the JSON text of the array, which is parsed again as a
                // JSONArray below.
                videos = dataObj.optString("videos");
            }
            if (dataObj.has("hashtags")) {
                String hashtags = dataObj.optString("hashtags");
                Gson gson = new Gson();
                // Gson binds the hashtags text to SearchResult, and only its hashtags list is kept
                // on the feed.
                SearchResult searchResult = gson.fromJson(hashtags, SearchResult.class);
                feed.setHashTagList(searchResult.hashtags);
            }
        }

        if (!TextUtils.isEmpty(videos)) {
            List<UGCVideo> videoList = new ArrayList<UGCVideo>();
            JSONArray videosArray = new JSONArray(videos);
            for (int i = 0; i < videosArray.length(); i++) {
                UGCVideo video = parseFeedItem(abtag, videosArray.optJSONObject(i));
                if (video != null) {
                    video.setShareChannel(channel);
                    video.setRecoId(feed.getRecoIdText());
                    video.setCdata(feed.getCdata());
                    videoList.add(video);
                }

            }
            feed.setVideoList(videoList);
        }
        r.data = feed;
        return r;
    }

    /**
     * Parses one item with an empty abtag. r.data stays null when data is empty or the item type
     * is rejected, while statusCode is still 1.
     */
    public static BaseRequest.Result<UGCVideo> parseSingleVideo(String result) throws JSONException {
        BaseRequest.Result<UGCVideo> r = new BaseRequest.Result<UGCVideo>();
        JSONObject obj = new JSONObject(result);
        String status = obj.optString("status");
        if (!"1".equals(status)) {
            r.statusCode = 0;
            return r;
        }
        r.statusCode = 1;
        String data = obj.optString("data");
        if (!TextUtils.isEmpty(data)) {
            data = AesCipher.decrypt(data);
        }

        if (!TextUtils.isEmpty(data)) {
            JSONObject dataObj = new JSONObject(data);
            UGCVideo video = parseFeedItem("", dataObj);
            r.data = video;
        }

        return r;
    }

    /**
     * Gson binds the decrypted data straight to SearchResult; unlike parseSearchData, the abtag is
     * not recorded.
     */
    public static BaseRequest.Result<SearchResult> parseSearchResult(String result) throws JSONException {
        BaseRequest.Result<SearchResult> r = new BaseRequest.Result<>();
        JSONObject obj = new JSONObject(result);
        String status = obj.optString("status");
        if (!"1".equals(status)) {
            r.statusCode = 0;
            return r;
        }
        r.statusCode = 1;
        int nextPageNum = obj.optInt("next");
        r.nextPage = nextPageNum;
        String data = obj.optString("data");
        if (!TextUtils.isEmpty(data)) {
            data = AesCipher.decrypt(data);
        }

        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            SearchResult searchResult = gson.fromJson(data, SearchResult.class);
            r.data = searchResult;
        }

        return r;
    }

    /**
     * No decryption happens here: Gson binds the whole response text, including the paging fields,
     * to RecordMVResponse.
     */
    public static BaseRequest.Result<RecordMVResponse> parseRecordMv(String result) throws JSONException {
        BaseRequest.Result<RecordMVResponse> r = new BaseRequest.Result<>();
        JSONObject obj = new JSONObject(result);
        String status = obj.optString("status");
        if (!"1".equals(status)) {
            r.statusCode = 0;
            return r;
        }
        r.statusCode = 1;
        int nextPageNum = obj.optInt("next");
        r.nextPage = nextPageNum;

        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            RecordMVResponse response = gson.fromJson(result, RecordMVResponse.class);
            r.data = response;
        }
        return r;
    }

    /**
     * Returns a flat list rather than a feed. The top-level reco_id and cdata go onto every item,
     * and the abtag reaches items only, not LogManager.
     */
    public static BaseRequest.Result<List<UGCVideo>> parseVideoList(String result, String channel) throws JSONException {
        BaseRequest.Result<List<UGCVideo>> r = new BaseRequest.Result<List<UGCVideo>>();
        JSONObject obj = new JSONObject(result);
        String status = obj.optString("status");
        if (!"1".equals(status)) {
            r.statusCode = 0;
            return r;
        }
        String abtag = "";
        if (obj.has("abtag")) {
            abtag = obj.optString("abtag");
        }
        r.statusCode = 1;
        int nextPageNum = obj.optInt("next");
        r.nextPage = nextPageNum;
        String reco = obj.optString("reco_id");
        String cdata = obj.optString("cdata");
        String data = obj.optString("data");
        if (!TextUtils.isEmpty(data)) {
            data = AesCipher.decrypt(data);
        }
        // The list is created before the check, so r.data is an empty list rather than null when
        // there is no data.
        List<UGCVideo> videoList = new ArrayList<UGCVideo>();
        if (!TextUtils.isEmpty(data)) {
            JSONArray dataArray = new JSONArray(data);
            for (int i = 0; i < dataArray.length(); i++) {
                UGCVideo video = parseFeedItem(abtag, dataArray.optJSONObject(i));
                if (video != null) {
                    video.setRecoId(reco);
                    video.setCdata(cdata);
                    video.setShareChannel(channel);
                    videoList.add(video);
                }
            }
        }
        r.data = videoList;
        return r;
    }

    /**
     * Reads only the status; r.data is never set.
     */
    public static BaseRequest.Result<UGCFollow> parseFollowState(String result) throws JSONException {
        JSONObject obj = new JSONObject(result);
        BaseRequest.Result<UGCFollow> r = new BaseRequest.Result<UGCFollow>();
        String status = obj.optString("status");

        if ("1".equals(status)) {
            r.statusCode = 1;
        } else {
            r.statusCode = 0;
        }
        return r;
    }

    /**
     * follow supplies the flag for users whose object has no "follow_flag": passing true makes
     * such entries 1, false makes them 0.
     */
    public static BaseRequest.Result<List<UGCFollow>> parseFollowList(String result, boolean follow) throws JSONException {
        JSONObject obj = new JSONObject(result);
        BaseRequest.Result<List<UGCFollow>> r = new BaseRequest.Result<List<UGCFollow>>();
        String status = obj.optString("status");

        if (!"1".equals(status)) {
            r.statusCode = 0;
            return r;
        }
        r.statusCode = 1;
        r.nextPage = obj.optInt("next");
        String data = obj.optString("data");
        if (!TextUtils.isEmpty(data)) {
            data = AesCipher.decrypt(data);
        }
        List<UGCFollow> followList = new ArrayList<UGCFollow>();
        if (!TextUtils.isEmpty(data)) {
            JSONArray userArray = new JSONArray(data);
            for (int i = 0; i < userArray.length(); i++) {
                // Entries that are not objects come back null from parseFollow and are skipped.
                UGCFollow follower = parseFollow(userArray.optJSONObject(i), follow);
                if (follower != null) {
                    followList.add(follower);
                }
            }
        }
        r.data = followList;
        return r;
    }

    /**
     * The decrypted data must be a JSON object; parseUserDetailItem maps it.
     */
    public static BaseRequest.Result<UGCUserDetail> parseUserDetail(String result) throws JSONException {
        JSONObject obj = new JSONObject(result);
        BaseRequest.Result<UGCUserDetail> r = new BaseRequest.Result<UGCUserDetail>();
        String status = obj.optString("status");

        if (!"1".equals(status)) {
            r.statusCode = 0;
            return r;
        }
        r.statusCode = 1;
        r.nextPage = obj.optInt("next");
        String data = obj.optString("data");
        if (!TextUtils.isEmpty(data)) {
            data = AesCipher.decrypt(data);
        }

        if (!TextUtils.isEmpty(data)) {
            JSONObject dataObj = new JSONObject(data);
            UGCUserDetail userDetail = parseUserDetailItem(dataObj);
            r.data = userDetail;
        }
        return r;
    }

    public static BaseRequest.Result<com.uc.vmlite.entity.User> parseUser(String result) throws JSONException {
        JSONObject obj = new JSONObject(result);
        BaseRequest.Result<com.uc.vmlite.entity.User> r = new BaseRequest.Result<com.uc.vmlite.entity.User>();
        String status = obj.optString("status");

        // On failure, statusCode keeps the server's numeric status instead of 0, and the message
        // comes from "errmsg". The status must be numeric for Integer.valueOf; otherwise it throws
        // NumberFormatException, which is not a JSONException.
        if (!"1".equals(status)) {
            r.statusCode = Integer.valueOf(status);
            r.message = obj.has("errmsg") ? obj.optString("errmsg") : "";
            return r;
        }
        r.statusCode = 1;
        // These fields are read from the top level without decryption, and "ticket" is stored as
        // the user's token.
        String uid = obj.optString("uid");
        String token = obj.optString("ticket");
        String name = obj.optString("nickname");
        String avator = obj.optString("avatar_url");
        String gender = obj.optString("gender");
        String identityType = obj.optString("identity_type");
        String biography = obj.optString("biography");
        com.uc.vmlite.entity.User user = new com.uc.vmlite.entity.User(uid, token, name, avator, gender, identityType, biography);
        user.birthday = obj.optString("birthday");
        if (obj.has("hometown")) {
            JSONObject ha = obj.optJSONObject("hometown");
            if (ha != null) {
                // Only keys present under hometown are visited, and values that are not objects
                // are skipped through the null checks, so location fields that are absent keep
                // their defaults.
                Iterator<String> it = ha.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if ("country".equals(key)) {
                        JSONObject country = ha.optJSONObject("country");
                        if (country != null) {
                            user.countryId = country.optString("id");
                            user.countryCode = country.optString("code");
                            user.countryName = country.optString("name");
                        }
                    } else if ("province".equals(key)) {
                        JSONObject province = ha.optJSONObject("province");
                        if (province != null) {
                            user.provinceId = province.optString("id");
                            user.provinceName = province.optString("name");
                        }
                    } else if ("city".equals(key)) {
                        JSONObject city = ha.optJSONObject("city");
                        if (city != null) {
                            user.cityId = city.optString("id");
                            user.cityName = city.optString("name");
                        }
                    }
                }
            }
        }
        r.data = user;
        return r;
    }

    /**
     * Returns null for a null object, an empty type or an unknown type, and every caller drops
     * null results. A missing "type" counts as "video".
     */
    public static UGCVideo parseFeedItem(String abTag, JSONObject feedObj) throws JSONException {
        if (feedObj == null) {
            return null;
        }
        String source = "video";

        if (feedObj.has("type")) {
            source = feedObj.getString("type");
        }
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        UGCVideo video;
        // video, img and gif share the positional UGCVideo constructor, so the argument order must
        // match its parameter order.
        switch (source) {
            case "video":
            case "img":
            case "gif":
                video = new UGCVideo(feedObj.optString("id"), feedObj.optString("title"),
                        feedObj.optString("view_num"), feedObj.optString("share_num"),
                        feedObj.optString("like_num"), feedObj.optString("uploader_name"),
                        feedObj.optString("uploader_uid"), feedObj.optString("uploader_utdid"),
                        feedObj.optString("uploader_poster"), feedObj.optString("share_url"),
                        feedObj.optString("client_share_msg"),
                        feedObj.optString("share_msg"), feedObj.optString("poster"),
                        feedObj.optString("url"), feedObj.optString("s"), "1".equals(feedObj.optString("like_flag")),
                        feedObj.optInt("poster_width"),
                        feedObj.optInt("poster_height"), feedObj.optString("create_time"), feedObj.has("follow_flag") ? feedObj.optInt("follow_flag") : 0, feedObj.optString("comment_num"),
                        feedObj.has("merge_video_id") ? feedObj.optString("merge_video_id") : "",
                        feedObj.has("merge_video_uid") ? feedObj.optString("merge_video_uid") : "",
                        feedObj.has("merge_video_url") ? feedObj.optString("merge_video_url") : "",
                        feedObj.has("merge_lrc_url") ? feedObj.optString("merge_lrc_url") : "",
                        feedObj.has("support_merge") ? feedObj.optInt("support_merge") : 0);
                // media_urls become video rates and wm_urls become labels; parseStatusFeed assigns
                // them the opposite way.
                video.setVideoRates(parseVideoRates(feedObj.optJSONArray("media_urls")));
                // The duet at-list becomes the header texts and the duet hashtag list the footer
                // texts; either is null when the array is absent or empty.
                video.setHeaderTexts(parseTextItems(feedObj.optJSONArray("duet_at_list")));
                video.setFooterTexts(parseTextItems(feedObj.optJSONArray("duet_hashtag_list")));
                video.setLabels(parseMediaUrls(feedObj.optJSONArray("wm_urls")));
                // The poster is rewritten for the current feed column width through
                // resolvePosterUrl.
                video.setPoster(resolvePosterUrl(video, video.getPoster()));
                if (feedObj.has("debug_string")) {
                    video.groupId = feedObj.optString("debug_string");
                }
                // score is 0 when the key is absent, and groupId is changed only when debug_string
                // exists.
                video.score = feedObj.has("ipl666") ? feedObj.optInt("ipl666") : 0;
                video.setDownloadCount(feedObj.optString("download_num"));
                break;
            // Operation and webview items carry only display and link fields; only operation items
            // also get the share fields.
            case "operation":
                video = new UGCVideo();
                video.setId(feedObj.optString("id"));
                video.setUrl(feedObj.optString("url"));
                video.setPoster(feedObj.optString("poster"));
                video.setTitle(feedObj.optString("title"));
                video.setPosterWidth(feedObj.optInt("poster_width"));
                video.setPosterHeight(feedObj.optInt("poster_height"));
                video.setShareUrl(feedObj.optString("share_url"));
                video.setClientShareMsg(feedObj.optString("client_share_msg"));
                video.setShareMsg(feedObj.optString("share_msg"));
                break;
            case "hashtag":
                // parseHashtagItem requires a "host" object and throws without it, which fails the
                // whole page.
                video = parseHashtagItem(feedObj);
                break;
            case "webview":
                video = new UGCVideo();
                video.setId(feedObj.optString("id"));
                video.setUrl(feedObj.optString("url"));
                video.setPoster(feedObj.optString("poster"));
                video.setTitle(feedObj.optString("title"));
                video.setPosterWidth(feedObj.optInt("poster_width"));
                video.setPosterHeight(feedObj.optInt("poster_height"));
                break;
            default:
                return null;
        }
        // These common fields apply to every accepted type. getString and getInt throw
        // JSONException when a present value can't be converted, and that propagates to the page
        // parser.
        video.source = source;
        if (feedObj.has("subscript")) {
            video.extraId = feedObj.getString("subscript");
        }
        if (feedObj.has("sticky")) {
            video.sortWeight = feedObj.getInt("sticky");
        }
        if (feedObj.has("is_official")) {
            video.statusCode = feedObj.getInt("is_official");
        }
        // The abTag is stored as the comment; reportVideoShow later reports it under "abtags".
        video.setComment(abTag);
        if (feedObj.has("zipper")) {
            video.setReason(feedObj.optString("zipper"));
        }

        // Hashtag entries that are not objects are skipped, and is_music equal to 1 marks a music
        // tag.
        if (feedObj.has("hashtags")) {
            JSONArray hashtagArray = feedObj.optJSONArray("hashtags");
            if (hashtagArray != null) {
                List<HashTag> hashTagList = new ArrayList<>();
                JSONObject item;
                HashTag hashTag;
                for (int i = 0; i < hashtagArray.length(); i++) {
                    item = hashtagArray.optJSONObject(i);
                    if (item != null) {
                        hashTag = new HashTag(item.optString("type"), item.optString("tag"),
                                item.optString("id"), item.optString("url"),
                                item.optInt("is_music") == 1);
                        hashTagList.add(hashTag);
                    }
                }
                video.setTags(hashTagList);
            }
        }
        return video;
    }

    /**
     * Maps hashtag page fields into UGCVideo's general slots: hashtag to label, brief to remark,
     * spec_icon_url to tagText, videos_total to extraCount, users_total to extraFlag and
     * like_total to the like count. Consumers read these slots with those meanings, so the
     * pairings must stay aligned.
     */
    public static UGCVideo parseHashtagItem(JSONObject dataItem) throws JSONException {
        UGCVideo video = new UGCVideo();
        video.setId(dataItem.optString("id"));
        video.setTitle(dataItem.optString("title"));
        video.setShareUrl(dataItem.optString("share_url"));
        video.setClientShareMsg(dataItem.optString("client_share_msg"));
        video.setShareMsg(dataItem.optString("share_msg"));

        video.label = dataItem.optString("hashtag");
        video.remark = dataItem.optString("brief");
        video.tagText = dataItem.optString("spec_icon_url");
        video.extraCount = dataItem.optInt("videos_total");
        video.setLikeCount(dataItem.optString("like_total"));
        video.extraFlag = dataItem.optInt("users_total");
        if (dataItem.has("poster")) {
            video.setPoster(dataItem.optString("poster"));
        }
        if (dataItem.has("poster_width")) {
            video.setPosterWidth(dataItem.optInt("poster_width"));
        }
        if (dataItem.has("poster_height")) {
            video.setPosterHeight(dataItem.optInt("poster_height"));
        }
        // getJSONObject throws when "host" is missing. The host user's fields fill the activity
        // info: user_id goes to activityId, identity to activityUrl, follow_num to activityType,
        // followed_num to joinCount, and a follow_flag of 1 sets joined.
        JSONObject signObj = dataItem.getJSONObject("host");
        UGCVideo.UGCActivityInfo activityInfo = new UGCVideo.UGCActivityInfo();
        activityInfo.activityId = signObj.optString("user_id");
        activityInfo.activityName = signObj.optString("nickname");
        activityInfo.activityUrl = signObj.optString("identity");
        activityInfo.activityIcon = signObj.optString("avatar_url");
        activityInfo.activityType = signObj.optInt("follow_num");
        activityInfo.joinCount = signObj.optInt("followed_num");
        activityInfo.joined = 1 == signObj.optInt("follow_flag");
        video.activity = activityInfo;

        video.setMergeVideoId(dataItem.optString("merge_video_id"));
        video.setMergeVideoUrl(dataItem.optString("merge_video_url"));
        video.setMergeCover(dataItem.optString("merge_lrc_url"));
        video.setHeaderTexts(parseTextItems(dataItem.optJSONArray("duet_at_list")));
        video.setFooterTexts(parseTextItems(dataItem.optJSONArray("duet_hashtag_list")));

        // The background music, when present, is parsed by SongInfo.fromJson and stored as the
        // video's UGC detail.
        if (dataItem.has("bgmusic")) {
            SongInfo songInfo = SongInfo.fromJson(dataItem.getJSONObject("bgmusic"));
            video.setUgcDetail(songInfo);
        }
        return video;
    }

    public static UGCFollow parseFollow(JSONObject user, boolean follow) {
        if (user == null) {
            return null;
        }
        // The JSON follow_flag wins when present; otherwise the flag is 1 or 0 depending on the
        // follow argument.
        UGCFollow follower = new UGCFollow(user.optString("user_id"), user.optString("nickname"),
                user.optString("avatar_url"), user.has("follow_flag") ? user.optInt("follow_flag")
                : (follow ? 1 : 0),
                user.optString("gender"), user.optString("follow_source"),
                user.optString("biography"), user.optInt("followed_num"));
        return follower;
    }

    public static UGCUserDetail parseUserDetailItem(JSONObject user) {
        if (user == null) {
            return null;
        }
        // Builds "city,province", for example "A,B", or just the one name that is non-empty.
        StringBuffer fanAddresBuffer = new StringBuffer();
        try {
            // hometown, city and province must all be objects. If any is missing, getJSONObject
            // throws, the catch swallows it, and the address stays empty even when the city was
            // already read.
            JSONObject address = user.getJSONObject("hometown");

            if (address != null) {
                JSONObject cityNode = address.getJSONObject("city");
                String city = cityNode == null ? "" : cityNode.optString("name");
                JSONObject provinceNode = address.getJSONObject("province");
                String province = provinceNode == null ? "" : provinceNode.optString("name");
                if (!TextUtils.isEmpty(city)) {
                    fanAddresBuffer.append(city);
                }
                if (!TextUtils.isEmpty(province)) {
                    if (fanAddresBuffer.length() > 0) {
                        fanAddresBuffer.append(',');
                    }
                    fanAddresBuffer.append(province);
                }
            }
        } catch (Exception e) {
        }
        // The constructor is positional, and follow_flag defaults to 0 when absent.
        UGCUserDetail userDetail = new UGCUserDetail(user.optString("uid"), user.optString("nickname"),
                user.optString("avatar_url"), user.optString("gender"),
                user.optInt("age"), user.has("follow_flag") ? user.optInt("follow_flag") : 0,
                user.optInt("followed_num"), user.optInt("follow_num"),
                user.optInt("liked_num"), user.optInt("video_num"),
                user.optInt("like_num"), user.optString("biography"),
                fanAddresBuffer.toString(), user.optString("follow_source"),
                user.optInt("unread"), user.optInt("ifollow_have_new_video"));
        return userDetail;
    }

    /**
     * Returns "0" for a null or empty uid, so callers always get a non-empty value.
     */
    public static String getCurrentUid() {
        String uid = LoginHelper.getUid();
        if (TextUtils.isEmpty(uid)) {
            uid = "0";
        }
        return uid;
    }

    /**
     * Once "media_codec_support_stated" is true, the stored "ugc_support_record" decides and is
     * cached in supportRecord. Before that, any device at JELLY_BEAN_MR2 (API 18) or above counts
     * as supported, and the cache is left unchanged.
     */
    public static boolean isRecordSupported() {
        if (PrefUtils.getBoolean("media_codec_support_stated", false)) {
            supportRecord = PrefUtils.getBoolean("ugc_support_record", false);
        } else {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        }
        return supportRecord;
    }

    public static String formatCount(String count) {
        return TextFormatUtils.formatCountString(count);
    }

    /**
     * time is in Unix seconds. Up to 60s gives "just now"; under an hour, minutes; under a day,
     * hours; under two days, "1 day"; under a week, days; under two weeks, "1 week"; otherwise
     * whole weeks. For example, 7200s gives 2 hours and 1,300,000s gives 2 weeks.
     */
    public static String formatRelativeTime(Context context, String time) {
        if (!TextUtils.isEmpty(time) && !"null".equals(time)) {
            try {
                long now = System.currentTimeMillis() / 1000L;
                // A non-numeric time throws NumberFormatException, which is caught below and
                // yields "". A future time gives a negative elapsed value and so "just now".
                long elapsed = now - Long.valueOf(time);
                if (elapsed <= 60L) {
                    return context.getResources().getString(R.string.ugc_time_just_now);
                } else if (elapsed < 3600L) {
                    return context.getResources()
                            .getString(R.string.ugc_time_mins, String.valueOf(elapsed / 60L));
                } else if (elapsed < 86400L) {
                    return context.getResources()
                            .getString(R.string.ugc_time_hours, String.valueOf(elapsed / 3600L));
                } else if (elapsed < 172800L) {
                    return context.getResources().getString(R.string.ugc_time_day, "1");
                } else if (elapsed < 604800L) {
                    return context.getResources()
                            .getString(R.string.ugc_time_days, String.valueOf(elapsed / 86400L));
                } else {
                    return (elapsed < 1209600L) ? context.getResources()
                            .getString(R.string.ugc_time_week, "1") : context.getResources()
                            .getString(R.string.ugc_time_weeks, String.valueOf(elapsed / 604800L));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns null for a missing or empty array. Here url is the key and rate the value, the
     * opposite of parseMediaUrls. getString throws when either key is missing.
     */
    public static List<UGCPair> parseVideoRates(JSONArray videoRates) throws JSONException {
        if (videoRates == null || videoRates.length() == 0) {
            return null;
        }
        List<UGCPair> rates = new ArrayList<UGCPair>();
        for (int i = 0; i < videoRates.length(); i++) {
            JSONObject item = videoRates.optJSONObject(i);
            UGCPair rate = new UGCPair();
            rate.value = item.getString("rate");
            rate.key = item.getString("url");
            rates.add(rate);
        }
        return rates;
    }

    /**
     * The string form of each array element becomes one text item; the result is null when the
     * array is absent or empty.
     */
    public static List<UGCTextItem> parseTextItems(JSONArray items) {
        if (items == null || items.length() == 0) {
            return null;
        }
        List<UGCTextItem> textItems = new ArrayList<UGCTextItem>();
        for (int i = 0; i < items.length(); i++) {
            UGCTextItem item = new UGCTextItem();
            item.text = items.optString(i);
            textItems.add(item);
        }
        return textItems;
    }

    /**
     * rate becomes the label key and url the label value, with "" for a missing key; the result is
     * null when the array is absent or empty.
     */
    public static List<UGCVideo.UGCVideoLabel> parseMediaUrls(JSONArray labels) {
        if (labels == null || labels.length() == 0) {
            return null;
        }
        List<UGCVideo.UGCVideoLabel> labelList = new ArrayList<UGCVideo.UGCVideoLabel>();
        for (int i = 0; i < labels.length(); i++) {
            JSONObject label = labels.optJSONObject(i);
            UGCVideo.UGCVideoLabel videoLabel = new UGCVideo.UGCVideoLabel();
            videoLabel.setLabelKey(label.optString("rate"));
            videoLabel.setLabelValue(label.optString("url"));
            labelList.add(videoLabel);
        }
        return labelList;
    }

    /**
     * Returns the first label whose key equals "mp4_sd_wm" ignoring case, or null.
     */
    public static UGCVideo.UGCVideoLabel findSdWatermarkUrl(List<UGCVideo.UGCVideoLabel> labels) {
        if (labels == null || labels.isEmpty()) {
            return null;
        }
        for (int i = 0; i < labels.size(); i++) {
            UGCVideo.UGCVideoLabel label = labels.get(i);
            if ("mp4_sd_wm".equalsIgnoreCase(label.getLabelKey())) {
                return label;
            }
        }
        return null;
    }

    /**
     * Returns the first label whose key equals "mp4_ins_wm" ignoring case, or null.
     */
    public static UGCVideo.UGCVideoLabel findInsWatermarkUrl(List<UGCVideo.UGCVideoLabel> labels) {
        if (labels == null || labels.isEmpty()) {
            return null;
        }
        for (int i = 0; i < labels.size(); i++) {
            UGCVideo.UGCVideoLabel label = labels.get(i);
            if ("mp4_ins_wm".equalsIgnoreCase(label.getLabelKey())) {
                return label;
            }
        }
        return null;
    }

    /**
     * Expects a JSON array of {"network","quality"} objects. If the text can't be parsed, the
     * error is printed and the existing map stays as it was. Entries that are not objects are
     * skipped, a repeated network keeps its last quality, and missing keys map to "".
     */
    public static void loadQualityConfig(String quality) {
        if (TextUtils.isEmpty(quality)) {
            return;
        }
        JSONArray qualityArray = null;
        try {
            qualityArray = new JSONArray(quality);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (qualityArray != null && qualityArray.length() > 0) {
            qualityByNetwork = new HashMap<String, String>();
            for (int i = 0; i < qualityArray.length(); i++) {
                try {
                    JSONObject qualityObj = qualityArray.getJSONObject(i);
                    qualityByNetwork.put(qualityObj.optString("network"),
                            qualityObj.optString("quality"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports only attached children that implement VideoShowLogHost and are not yet flagged. When
     * withAbTagsAndZippers is set, zippers and abtags are listed position by position with the ids.
     * Exceptions are swallowed.
     */
    public static void reportVideoShow(RecyclerView recyclerView, String scene, boolean withAbTagsAndZippers) {
        // Nothing is logged when the list is null or has no attached children.
        if (recyclerView == null || recyclerView.getChildCount() <= 0) {
            return;
        }
        try {
            StringBuffer videoIds = new StringBuffer();
            StringBuffer zippers = null;
            StringBuffer abTags = null;
            if (withAbTagsAndZippers) {
                zippers = new StringBuffer();
                abTags = new StringBuffer();
            }
            boolean isFirstElement = true;
            boolean hasShowFeed = false;
            UGCVideo video = null;
            View itemView = null;
            // Only children currently attached to the RecyclerView are checked, not the adapter's
            // whole data.
            int count = recyclerView.getChildCount();

            for (int i = 0; i < count; i++) {
                itemView = recyclerView.getChildAt(i);
                if (itemView == null || !(itemView instanceof VideoShowLogHost)) {
                    continue;
                }
                VideoShowLogHost logHost = (VideoShowLogHost) itemView;
                // Hosts already flagged are skipped, so repeated calls don't report the same view
                // again while its flag stays set.
                if (logHost.isShowFlag()) {
                    continue;
                } else {
                    // The flag is set before the null-video check, so a host without a video is
                    // also marked.
                    logHost.setShowFlag(true);
                    video = logHost.getUGCVideoByLog();
                    if (video != null) {
                        // The first entry is written without a leading comma, which keeps ids,
                        // zippers and abtags aligned by index: two hosts give "id1,id2" and
                        // "z1,z2". A null reason or comment is appended as the text "null".
                        if (isFirstElement) {
                            isFirstElement = false;
                            videoIds.append(logHost.getVideoId());
                            if (withAbTagsAndZippers) {
                                zippers.append(video.reason);
                                abTags.append(video.comment);
                            }
                        } else {
                            videoIds.append(",").append(logHost.getVideoId());
                            if (withAbTagsAndZippers) {
                                zippers.append(",").append(video.reason);
                                abTags.append(",").append(video.comment);
                            }
                        }
                        hasShowFeed = true;
                    }
                }
            }
            // No event is sent when no new host with a video was found.
            if (!hasShowFeed) {
                return;
            }
            if (withAbTagsAndZippers) {
                Analytics.getInstance().logEvent("ugc_video_show", "refer", "",
                        "scene", scene,
                        "abtags", abTags.toString(),
                        "zippers", zippers.toString(),
                        "video_ids", videoIds.toString());
            } else {
                Analytics.getInstance().logEvent("ugc_video_show", "refer", "",
                        "scene", scene,
                        "video_ids", videoIds.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportVisibleVideos(RecyclerViewWithHeaderAndFooter recyclerView,
                                           List<UGCVideo> videoList, double minRatio, String scene) {
        if (recyclerView == null || videoList == null || videoList.isEmpty()) {
            return;
        }
        // Adapter positions are used directly as indexes into videoList, so list positions must
        // match list indexes. If either end falls outside videoList, nothing is reported.
        int firstVisible = recyclerView.getFirstVisibleItemPosition();
        int lastVisible = recyclerView.getLastVisibleItemPosition();

        if ((firstVisible < 0 || firstVisible >= videoList.size())
                || (lastVisible < 0 || lastVisible >= videoList.size())) {
            return;
        }
        // Both values are computed once and then cached; the header height is 24dp converted to
        // pixels.
        if (headerHeightPx == 0) {
            headerHeightPx = DeviceUtils.dpToPx(24.0f, BaseApplication.getAppContext());
        }
        if (screenHeightPx == 0) {
            screenHeightPx = DeviceUtils.getScreenHeight(BaseApplication.getAppContext());
        }
        // minRatio is raised to at least 0.1, so any smaller value, including zero or a negative
        // one, behaves as 0.1.
        if (minRatio < 0.1) {
            minRatio = 0.1;
        }
        int[] layout = new int[2];
        recyclerView.getLocationOnScreen(layout);
        // The list's top edge on screen is the reference for measuring the first two visible
        // items.
        screenTopPx = layout[1];

        String cdatas = "";
        String coldStartLogs = "";
        String lastRecoId = "";
        String recoIds = "";
        int leftCount = 0;
        int middleCount = 0;
        int rightCount = 0;
        int topPx = 0;
        int bottomPx = 0;
        for (int i = firstVisible; i <= lastVisible; i++) {
            // Positions without a laid-out view are skipped and don't get the pinned mark.
            View item = recyclerView.getLayoutManager().findViewByPosition(i);
            if (item == null) {
                continue;
            }
            if (!"author_video_list".equals(scene)) {
                boolean isLeft;
                // Outside author_video_list the grid is treated as two columns, and an item whose
                // left edge is beyond 100px counts as right. The counters rise before the pinned
                // and visibility checks, so skipped items still move their column's index forward:
                // the first reported items read "l1", "r1", "l2".
                if (item.getLeft() > 100) {
                    isLeft = false;
                    rightCount++;
                } else {
                    isLeft = true;
                    leftCount++;
                }

                // Pinned items were reported in an earlier pass and are skipped here.
                if (videoList.get(i).isPinned()) {
                    continue;
                }
                // items at the edges count only when enough of them is on screen
                if (i == firstVisible || i == firstVisible + 1 || i == lastVisible - 1
                        || i == lastVisible) {
                    // The first two positions are measured below the list top, and lastVisible-1
                    // and lastVisible above the screen bottom.
                    // Example: height 524 minus a 24px header gives 500. An item top
                    // 400px above the list top gives bottomPx 100 and a ratio of 0.2.
                    layout = new int[2];
                    item.getLocationOnScreen(layout);
                    topPx = layout[1];

                    if (i == firstVisible || i == firstVisible + 1) {
                        bottomPx = item.getHeight() - headerHeightPx + topPx - screenTopPx;
                        // When the item height minus the header is not positive, the ratio test is
                        // skipped and the item is still reported.
                        if ((item.getHeight() - headerHeightPx) > 0 &&
                                (bottomPx * 1.0f / (item.getHeight() - headerHeightPx) < minRatio)) {
                            continue;
                        }
                    } else {
                        bottomPx = screenHeightPx - topPx;
                        if ((item.getHeight() - headerHeightPx) > 0 &&
                                (bottomPx * 1.0f / (item.getHeight() - headerHeightPx) < minRatio)) {
                            continue;
                        }
                    }
                }
                // Each reported item adds its column letter and its one-based count within that
                // column.
                coldStartLogs += isLeft ? "l" + leftCount : "r" + rightCount;
                coldStartLogs += ",";
            } else {
                // In author_video_list the grid has three columns chosen by position modulo 3,
                // with zero-based counters: positions 0, 1, 2 and 3 give "l0", "m0", "r0", "l1".
                // Pinned state and visibility are not checked in this branch.
                int offset = i % 3;
                if (offset == 0) {
                    coldStartLogs += "l" + leftCount + ",";
                    leftCount++;
                } else if (offset == 1) {
                    coldStartLogs += "m" + middleCount + ",";
                    middleCount++;
                } else {
                    coldStartLogs += "r" + rightCount + ",";
                    rightCount++;
                }
            }
            // Consecutive items with the same reco id are grouped as "T1_id1-id2,T2_id3", and
            // cdatas gets one entry per group.
            if (TextUtils.isEmpty(recoIds)) {
                recoIds += videoList.get(i).getRecoId() + "_" + videoList.get(i).getId();
                cdatas += videoList.get(i).getCdata();
            } else if (!TextUtils.isEmpty(lastRecoId) && lastRecoId.equals(videoList.get(i).getRecoId())) {
                recoIds += "-" + videoList.get(i).getId();
            } else {
                recoIds += "," + videoList.get(i).getRecoId() + "_" + videoList.get(i).getId();
                cdatas += "," + videoList.get(i).getCdata();
            }
            // Marking the item pinned makes later calls in other scenes skip it; lastRecoId drives
            // the grouping of the next position.
            videoList.get(i).setPinned(true);
            lastRecoId = videoList.get(i).getRecoId();

        }
        // Nothing is sent when no visible item was accepted.
        if (TextUtils.isEmpty(recoIds)) {
            return;
        }
        if (!TextUtils.isEmpty(coldStartLogs)) {
            // Removes the trailing comma that every entry adds.
            coldStartLogs = coldStartLogs.substring(0, coldStartLogs.length() - 1);
        }
        // The grouped reco ids, column positions, cdatas and scene go out in a single
        // FeedShowReportRequest.
        FeedShowReportRequest request = FeedShowReportRequest
                .reportFeedShow(recoIds, coldStartLogs, cdatas, scene, null);
        request.execute();
    }

    /**
     * preloadEnabled stays false until the callback runs; code 1 sets it true, any other code sets
     * it false, and the range is not used.
     */
    public static void registerPreloadListener() {
        OperateManager manager = OperateManager.getInstance();
        manager.loadResource("video_preload", new OperateCallback<OperateRange>() {
            @Override
            public void onResult(int code, OperateRange range) {
                preloadEnabled = code == 1;
            }
        });
    }

    public static String resolvePosterUrl(UGCVideo video, String poster) {
        // A null or empty poster is returned unchanged.
        if (TextUtils.isEmpty(poster)) {
            return poster;
        }
        int deviceSize = FeedLayout.getInstance().getColumnWidth();
        // Posters containing this host string are stored on the video first, and then
        // ImageUrlUtils.getUgcUrl receives the video and a size picked for the column width. Any
        // other poster gets a CDN parameter for that width.
        if (poster.contains("images.media.example")) {
            video.setPoster(poster);
            poster = ImageUrlUtils.getUgcUrl(video, ImageUrlUtils.pickSize(deviceSize));
        } else {
            poster = ImageUrlUtils.appendCdnParam(poster, deviceSize);
        }
        return poster;
    }

    //解析搜索结果
    public static BaseRequest.Result<SearchResult> parseSearchData(String result) throws JSONException {
        // Works like parseSearchResult, but also records the abtag in LogManager before reading
        // the data.
        BaseRequest.Result<SearchResult> r = new BaseRequest.Result<>();
        JSONObject obj = new JSONObject(result);
        String status = obj.optString("status");
        if (!"1".equals(status)) {
            r.statusCode = 0;
            return r;
        }
        String abtag = "";
        if (obj.has("abtag")) {
            abtag = obj.optString("abtag");
            LogManager.getInstance().putParam("abtag", abtag);
        }
        r.statusCode = 1;
        int nextPageNum = obj.optInt("next");
        r.nextPage = nextPageNum;

        String data = obj.optString("data");
        if (!TextUtils.isEmpty(data)) {
            data = AesCipher.decrypt(data);
        }

        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            SearchResult searchResult = gson.fromJson(data, SearchResult.class);
            r.data = searchResult;
        }

        return r;
    }

    /**
     * r.data stays null when data is empty, unlike parseVideoList. getJSONObject throws for an
     * entry that is not an object, failing the whole result.
     */
    public static BaseRequest.Result<List<DiscoverItem>> parseDiscoverTags(String result) throws JSONException {

        BaseRequest.Result<List<DiscoverItem>> r = new BaseRequest.Result<List<DiscoverItem>>();
        JSONObject obj = new JSONObject(result);
        String status = obj.optString("status");

        if (!"1".equals(status)) {
            r.statusCode = 0;
            return r;
        }
        r.statusCode = 1;
        r.nextPage = obj.optInt("next");
        String data = obj.optString("data");
        if (!TextUtils.isEmpty(data)) {
            data = AesCipher.decrypt(data);
        }
        List<DiscoverItem> items = new ArrayList<DiscoverItem>();
        if (!TextUtils.isEmpty(data)) {
            JSONArray datas = new JSONArray(data);
            for (int i = 0; i < datas.length(); i++) {
                JSONObject dataObj = datas.getJSONObject(i);
                items.add(parseDiscoverTag(dataObj));
            }
            r.data = items;
        }
        return r;
    }

    /**
     * "id" is required, since getString throws without it; the other fields default to "".
     */
    public static DiscoverItem parseDiscoverTag(JSONObject dataObj) throws JSONException {
        DiscoverItem item = new DiscoverItem();
        item.setId(dataObj.getString("id"));
        item.setImageUrl(dataObj.optString("poster"));
        item.setTitle(dataObj.optString("tag"));
        item.setColor(dataObj.optString("color"));
        item.setLanguage(dataObj.optString("belong_language"));

        return item;
    }

    //解析热点趋势
    public static BaseRequest.Result<HashTagTrending> parseHashtagTrending(String result) throws JSONException {
        BaseRequest.Result<HashTagTrending> r = new BaseRequest.Result<>();
        JSONObject obj = new JSONObject(result);
        String status = obj.optString("status");
        if (!"1".equals(status)) {
            r.statusCode = 0;
            return r;
        }
        r.statusCode = 1;
        int nextPageNum = obj.optInt("next");
        r.nextPage = nextPageNum;

        String data = obj.optString("data");
        if (!TextUtils.isEmpty(data)) {
            data = AesCipher.decrypt(data);
        }
        // Gson binds the data before the emptiness check, but r.data is set only when the
        // decrypted text is non-empty.
        Gson gson = new Gson();
        HashTagTrending hashTagTrending = gson.fromJson(data, HashTagTrending.class);
        if (!TextUtils.isEmpty(data)) {
            r.data = hashTagTrending;
        }
        return r;
    }

    /**
     * Splits a raw media entry such as "sd: X:Y" into the name "sd" and the parts ["X", "Y"], and
     * takes path pieces from the video id: "abcd1234" gives shortId "34" and pathSegment "12". The
     * raw text must contain ": " and the id must have at least four characters, or the constructor
     * throws.
     */
    private static class VideoUrlBuilder {
        private String fullId;
        private String authorPrefix;
        private String shortId;
        private String pathSegment;
        private String mediaName;
        private String[] mediaParts;

        private VideoUrlBuilder(String prefix, String id, String raw) {
            this.authorPrefix = prefix;
            this.shortId = id.substring(id.length() - 2);
            this.pathSegment = id.substring(id.length() - 4, id.length() - 2);
            this.fullId = id;
            String[] info = raw.split(": ");
            this.mediaName = info[0];
            this.mediaParts = info[1].split(":");
        }

        /**
         * Returns null for a slot outside the parts array instead of throwing.
         */
        private String getMediaPart(int slot) {
            return slot < mediaParts.length && slot >= 0 ? mediaParts[slot] : null;
        }

        /**
         * Reverses the first seven and the last seven characters and leaves the middle as it is:
         * "abcdefgXYZhijklmn" becomes "gfedcbaXYZnmlkjih". Strings of seven characters or fewer
         * are returned unchanged; buildPlayUrl calls this only on 47-character tokens, so the two
         * ends never overlap.
         */
        private static String swapEdges(String s) {
            if (TextUtils.isEmpty(s) || s.length() <= 7) {
                return s;
            }
            String head = s.substring(0, 7);
            String tail = s.substring(s.length() - 7);
            StringBuffer bh = new StringBuffer(head);
            StringBuffer bt = new StringBuffer(tail);
            return bh.reverse().toString() + s.substring(7, s.length() - 7) + bt.reverse().toString();
        }

        /**
         * When the first part is exactly 47 characters, the URL is assembled as prefix +
         * "12/34/mp4_sd/abcd1234.mp4?auth_key=" + swapEdges(token) for id "abcd1234" and name
         * "sd". Any other first part is treated as an encrypted URL and decrypted.
         */
        private String buildPlayUrl() {
            String urlSource = this.getMediaPart(0);

            if (CommonUtils.lengthOf(urlSource) == 47) {
                return authorPrefix + pathSegment + "/" + shortId + "/mp4_" + mediaName + "/"
                        + this.fullId + ".mp4?auth_key=" + swapEdges(urlSource);
            }
            return AesCipher.decrypt(urlSource);
        }

        /**
         * The play URL is the key and "mp4_" plus the name is the value, the same orientation as
         * parseVideoRates.
         */
        private UGCPair toVideoRate() {
            UGCPair videoRate = new UGCPair();
            videoRate.setKey(buildPlayUrl());
            videoRate.setValue("mp4_" + mediaName);
            return videoRate;
        }

        /**
         * The label key is "mp4_" plus the name, which parseStatusFeed compares against "mp4_"
         * plus the item's bare url; the value is the play URL.
         */
        private UGCVideo.UGCVideoLabel toMediaUrl() {
            UGCVideo.UGCVideoLabel urlInfo = new UGCVideo.UGCVideoLabel();
            urlInfo.setLabelValue(buildPlayUrl());
            urlInfo.setLabelKey("mp4_" + mediaName);
            return urlInfo;
        }
    }

}
