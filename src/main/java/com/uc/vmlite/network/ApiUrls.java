/*
 * Holds the app's server paths and base addresses and turns them into full request URLs. Path
 * fields are relative and get joined to a base by builders such as buildApiUrl, buildGwUrl and
 * buildApiUrlWithScheme. Those builders choose the base from debug mode, the app config or fixed
 * hosts. Every URL builder passes its result, or its base, through resolveHost. So when the system
 * property vmlite.server is set, it swaps the scheme and host while keeping the path and query.
 * All members are static, and the class keeps no state beyond these fields.
 */
package com.uc.vmlite.network;

import android.text.TextUtils;

import com.uc.vmlite.common.AppConfig;
import com.elverix.base.util.CommonUtils;

public class ApiUrls {
    /**
     * Each path starts with a slash and is joined by plain concatenation, so the base it is
     * appended to must not end with a slash; only getVideoReportUrl trims one.
     */
    public static String notInterestedPath = "/v1/ugc/notinterested";
    public static String videoDetailPath = "/v1/ugc_video_detail";
    public static String updateDuetStatusPath = "/v1/ugc/updateduetstatus";
    public static String playVideoPath = "/v1/ugc_play_video";
    public static String getUploadUrlPath = "/v1/ugc_get_upload_url";
    public static String getUploadUrlV2Path = "/v2/ugc/getuploadurl";
    public static String bgMusicListPath = "/v1/bgmusic_list";
    public static String searchBgMusicPath = "/v1/search/bgmusic";
    public static String musicActivityPath = "/v2/ugc/musicactivity";
    public static String bgImageListPath = "/v1/bgimg_list";
    public static String bgImageStickerListPath = "/v1/bgimg/liststicker";
    public static String followHimListPath = "/v1/follow_followhimlist";

    public static String heFollowListPath = "/v1/follow_hefollowlist";
    public static String followMeListPath = "/v1/follow_followmelist";
    public static String iFollowListPath = "/v1/follow_ifollowlist";
    public static String searchIFollowUserPath = "/v1/search/ifollowuser";

    public static String userDetailPath = "/v1/user_detail";

    public static String iFollowVideoListPath = "/v1/follow_ifollowvideolist";

    public static String followAddPath = "/v1/follow_add";
    public static String followDelPath = "/v1/follow_del";

    public static String bgMusicTabListPath = "/v1/bgmusic_tablist";
    public static String bgMusicSongListPath = "/v1/bgmusic_songlist";

    public static String followRecommendPath = "/v1/follow_recommend";

    /**
     * The comment paths sit under /vc1 instead of /v1, but they are still plain paths that need a
     * base put in front of them.
     */
    public static String commentSetPath = "/vc1/comment/c/set";
    public static String commentDelPath = "/vc1/comment/c/del";
    public static String commentListPath = "/vc1/comment/c/list";

    public static String setupPath = "/v1/setup";

    public static String liteSearchTagListPath = "/v1/lite/litesearchtaglist";

    //热门话题
    public static String hashtagTrendingPath = "/v1/lite/hashtagtrending";
    //hashtag搜索
    public static String hashtagSearchPath = "/v1/lite/hashtagsearch";
    /**
     * search相关
     */
    public static String searchSuggestPath = "/gateway/lite/forward/v1/search/suggest";

    /**
     * User相关
     */
    public static String thirdPartyRegisterPath = "/v1/user_third_party_register";
    public static String userInfoTicketPath = "/v1/user_info_ticket";
    //游客登陆
    public static String guestRegisterPath = "/v1/user/guestregister";
    public static String thirdPartyBindPath = "/v1/user/thirdpartybind";
    public static String modifyInfoPath = "/v1/user/modifyinfo";


    /**
     * geo 相关
     */
    public static String countryListPath = "/v1/geo/countrylist";
    public static String provinceCityPath = "/v1/geo/provincecity";

    public static String robotLoginPath = "/v1/user/robotlogin";
    public static String userBannedListPath = "/v1/user/getuserbannedlist";
    public static String beenBannedListPath = "/v1/user/getbeenbannedlist";
    public static String bannedOrUnbannedPath = "/v1/user/bannedorunbanned";
    public static String bannedRelationPath = "/v1/user/getbannedrelation";

    //gcm通知和feed推送获取相关
    public static String userMsgFeedFetchPath = "/v1/user_msg_feed_fetch";
    public static String gcmRegisterPath = "/v1/usermsg/gcmregister";

    //channel
    public static String activityFeedScrollPath = "/v1/ugc/activityfeedscroll";

    //new 相关
    public static String newScrollPath = "/v1/ugc/newscroll";

    //top 相关
    public static String top24hPath = "/v1/ugc/top24h";
    public static String top7dPath = "/v1/ugc/top7d";

    //Notice相关
    public static String noticePingPath = "/v1/notice/ping";

    //分享相关
    public static String sharePath = "/v1/ugc/share";
    //下载相关
    public static String downloadPath = "/v1/ugc/download";

    //video report
    public static String reportPath = "/report";

    public static String commentListStackPath = "/vc1/comment/c/list_stack";
    public static String commentReportPath = "/vc1/comment/a/report";
    public static String commentInfoPath = "/vc1/comment/c/info";

    /**
     * hashtag相关
     */
    //hashtag feed流相关
    public static String hashtagFeedPath = "/v2/ugc/hashtagfeed";
    //hashtag new流相关
    public static String hashtagNewPath = "/v2/ugc/hashtagnew";
    //hashtag hot流相关
    public static String hashtagHotPath = "/v2/ugc/hashtaghot";
    //hashtag detail 相关
    public static String hashtagDetailPath = "/v2/ugc/hashtagdetail";
    //hashtag 参赛榜单相关
    public static String hashtagRankPath = "/v2/ugc/hashtagrank";
    //hashtag sugg相关
    public static String hashtagSuggPath = "/v1/search/hashtagsugg";
    //hashtag exist相关
    public static String hashtagExistPath = "/v2/ugc/hashtagexist";
    //hashtag 报名相关
    public static String hashtagCreateReportPath = "/v2/ugc/hashtagcreatereport";
    //hashtag 创建人信息
    public static String hashtagCreatorPath = "/v2/ugc/hashtagcreator";
    //hashtag user rank 相关
    public static String hashtagUserRankPath = "/v2/ugc/hashtaguserrank";
    //挑战 活动榜 接口
    public static String hashtagActivityRankListPath = "/v2/ugc/hashtagactivityranklist";

    public static String hashtagRecoPath = "/v1/search/hashtagreco";

    /**
     * webview详情相关
     */
    public static String webviewDetailPath = "/v1/ugc/webviewdetail";

    /**
     * 发现页
     */
    public static String discoverPath = "/v1/ugc/discover";
    public static String discoverV2Path = "/v2/ugc/discover";
    public static String discoverActivityPath = "/v1/ugc/discoveractivity";

    /**
     * 搜索相关
     */
    public static String searchUserPath = "/v1/search/user";
    public static String searchHashtagPath = "/v1/search/hashtag";
    public static String searchComplexPath = "/v1/search/complex";
    //tag详情
    public static String liteTagDetailPath = "/v1/lite/litetagdetail";

    //以下为gw接口,是vas转发过来的,
    public static String gatewaySearchHashtagPath = "/gateway/lite/forward/v1/search/hashtag";
    /**
     * Like searchSuggestPath, these gateway paths carry their own /gateway/lite/forward prefix, so
     * only a host goes before them; getSearchSuggestUrl does this for searchSuggestPath.
     */
    public static String gatewaySearchVideoPath = "/gateway/lite/forward/v1/search/video";
    public static String gatewaySearchFeedPath = "/gateway/lite/forward/v1/search/feed";


    /**
     * signIn
     */
    public static String signInPath = "/v1/signin";

    /**
     * article
     */
    public static String articlePath = "/api/v1/article";


    /**
     * Log Api
     */
    public static String logServerUrl = "http://logserver.example";
    /**
     * Unlike the paths, the log, event and token fields are complete base URLs; nothing in this
     * class passes them through resolveHost, so the vmlite.server setting reaches them only if the
     * caller applies it.
     */
    public static String eventServerUrl = "http://event.example";
    public static String eventServerBackupUrl = "http://event.example";

    //上报接口路径
    public static String clientEventPath = "/api/v1/client_event";

    /**
     * gcmTokenServer
     */
    public static String gcmTokenServerUrl = "http://tokenserver-latest.example";
    public static String gcmTokenServerLaiUrl = "http://tokenserver.example";
    public static String gcmTokenServerBackupUrl = "http://tokenserver.example";

    //上报token路径
    public static String tokenRegisterPath = "/tokenRegister";


    /**
     * Facebook 专属Url人
     * */
    public static String facebookGroupUrl = "https://www.facebook.com/groups/000000000000000/";


    /**
     * 举报接口
     */
    public static String reportLiteUrl = "https://www.app.example/report-lite";
    /**
     * getVideoReportUrl uses reportLiteUrl in debug mode and this backup field otherwise, but only
     * when config_video_report is empty.
     */
    public static String reportLiteBackupUrl = "https://www.app.example/report-lite";


    /**
     * VAS后台API
     */
    private static String testApiBaseUrl = "http://api-test.example";


    //talent
    public static String isTalentPath = "/v1/user/istalent";


    public static String gPreferrerActiveModePath = "/v1/install/gprefereractivemode";
    public static String appsFlyerPath = "/v1/install/appsflyer";
    public static String gPreferrerPath = "/v1/install/gpreferer";

    //判断短视频路径
    public static String getShortUrlPath = "/v1/ugc/getshorturl";

    public static String liteScriptPath = "/v1/litescript/s";


    /**
     * ini
     */
    public static String iniFlowTestUrl = "http://flow-test.example";
    public static String iVideoUrl = "http://video.example";
    public static String iVideoBackupUrl = "http://video.example";

    public static String interestPath = "/api/v1/interest";
    public static String reportInterestPath = "/api/v1/report/interest";
    public static String channelsPath = "/api/v1/channels";
    public static String channelPath = "/api/v1/channel";

    //cp
    public static String cpSubscribeSubmitPath = "/api/v1/cp/subscribe/submit";
    public static String cpSubscribesPath = "/api/v1/cp/subscribes";
    public static String articleCpPath = "/api/v1/article/cp";
    public static String articleSubscribeCpPath = "/api/v1/article/subscribecp";
    public static String cpRecommendPath = "/api/v1/cp/recommend";
    public static String cpCategoryPath = "/api/v1/cp/category";
    public static String cpCategoryAltPath = "/api/v1/cp/category";
    public static String cpInfoPath = "/api/v1/cp/info";
    public static String itemPath = "/api/v1/item";
    public static String videoUrlPath = "/api/v1/videourl";


    public static String iniFlowTestBackupUrl = "http://flow-test.example";
    public static String recoFlowUrl = "http://reco.example";
    public static String recoFlowBackupUrl = "http://reco.example";

    /**
     * v1/log
     */
    public static String logPath = "/v1/log";

    /**
     * v1/litescript/config
     */
    public static String liteScriptConfigPath = "/v1/litescript/config";
    /**
     * v1/lite/tabfeed
     */
    public static String tabFeedPath = "/v1/lite/tabfeed";

    public static String pkListPath = "/pk_list";
    public static String pkDetailPath = "/pk_detail";
    public static String lastPkDetailPath = "/last_pk_detail";

    public static String pkVotePath = "/pk_vote";
    public static String cancelVotePath = "/cancel_vote";

    public static String liteOperationIconPath = "/v2/ugc/liteoperationicon";

    /**
     * trending
     */
    public static String trendingPath = "/v1/lite/trending";


    /**
     * VMLite
     */
    public static String ugcFeedPath = "/v1/ugc_feed";
    public static String ugcNewPath = "/v1/ugc_new";
    public static String ugcVideoListPath = "/v1/ugc_video_list";
    //我喜欢的
    public static String likeVideoListPath = "/v1/ugc/likevideolist";
    public static String liteStatusPath = "/v1/lite/status";
    //图片搜索
    public static String imgPath = "/v1/ugc/img";
    public static String downloadCachePath = "/v1/lite/downloadcache";
    public static String i2iPath = "/v1/ugc/i2i";
    public static String showPath = "/v1/ugc/show";
    public static String playCompletePath = "/v1/ugc/playcomplete";

    public static String myVideoListPath = "/v1/ugc_myvideo_list";
    public static String deleteVideoPath = "/v1/ugc_delete_video";
    public static String likeVideoPath = "/v1/ugc_like_video";
    public static String dislikeVideoPath = "/v1/ugc_dislike_video";

    //是否是印尼
    public static boolean isIndonesia() {
        // A missing or empty country in the config gives false, and the comparison ignores case,
        // so "id" also counts.
        String country = AppConfig.getConfig("country");
        if (!TextUtils.isEmpty(country)
                && country.equalsIgnoreCase("ID")) {
            return true;
        }
        return false;
    }

    /**
     * The one server setting: the system property "vmlite.server" (an address without a trailing
     * slash, such as http://127.0.0.1:8080) takes the place of the scheme and host of every address
     * that the app names, so that a run reaches a server of this machine. Unset, each address stays
     * as given.
     */
    public static String resolveHost(String url) {
        // The property is read on every call, so changing it at run time affects the next URL
        // built.
        String server = System.getProperty("vmlite.server");
        // With no server set, or for a null or empty URL, the input comes back unchanged, so an
        // empty base is never turned into the server address.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
            return url;
        }
        // Skips past the scheme if there is one; a URL without "://" is scanned from its first
        // character, so a bare path such as /v1/setup keeps all of itself and just gets the server
        // put in front.
        int end = url.indexOf("://") < 0 ? 0 : url.indexOf("://") + 3;
        // Moves over the host and port until the first slash or question mark, or to the end when
        // neither appears.
        while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != '?') {
            end++;
        }
        return server + url.substring(end);
    }

    public static String buildApiUrl(String apiPath) {
        // Debug mode takes priority over everything, including a configured domain, and sends
        // every path to testApiBaseUrl.
        if (AppConfig.debugMode) {
            return resolveHost(testApiBaseUrl + apiPath);
        }

        // A non-empty config_domain_app is used as the base as it stands, with apiPath appended
        // directly, so it must not end with a slash.
        String url = AppConfig.getConfig("config_domain_app");
        if (!TextUtils.isEmpty(url)) {
            return resolveHost(url + apiPath);
        }

        if (AppConfig.debugMode) {
            return resolveHost(testApiBaseUrl + apiPath);
        }
        if (isIndonesia()) {
            return resolveHost("http://api.example" + apiPath);
        } else {
            return resolveHost("http://api.example" + apiPath);
        }
    }


    public static String getVideoReportUrl() {
        String url = AppConfig.getConfig("config_video_report");

        if (!TextUtils.isEmpty(url)) {
            String temp = url;
            if (temp.endsWith("/")) {
                temp = temp.substring(0, temp.length() - 1);
            }
            return resolveHost(temp + reportPath);
        }
        // With no configured domain, the fixed report-lite address is used whole and is not joined
        // with reportPath; debug mode picks reportLiteUrl and release picks the backup field.
        if (AppConfig.debugMode) {
            return resolveHost(reportLiteUrl);
        }
        return resolveHost(reportLiteBackupUrl);
    }


    public static String getLogUrl() {
        // The log endpoint is a fixed full URL; debug mode only switches it to the test gateway
        // host, and resolveHost may then swap that host too.
        String url = "http://log.gateway.example/gateway/v1/wuji/app/log";
        if (AppConfig.debugMode) {
            url = "http://gateway-test.example/gateway/v1/wuji/app/log";
        }
        return resolveHost(url);
    }


    public static String buildGwUrl(String apiPath) {
        // Joins apiPath to the gateway host, so apiPath must bring its own leading slash.
        String url = "http://gateway.example";
        if(AppConfig.debugMode){
            url = "http://gateway.example";
        }
        return resolveHost(url + apiPath);
    }

    /**
     * 获取搜索链接
     */
    static String getSearchSuggestUrl() {
        // Package-private and reached from SearchRequest in this package for new searches;
        // searchSuggestPath already holds its /gateway prefix, so only the host is put before it.
        String url = "http://gateway.example" + searchSuggestPath;
        if (AppConfig.debugMode) {
            url = "http://gateway.example" + searchSuggestPath;
        }
        return resolveHost(url);
    }

    public static String buildBaseUrl(String apiPath) {
        // Same as buildApiUrlWithScheme over plain http: the base comes from resolveBaseUrl for
        // the id base, and apiPath is then appended.
        return buildApiUrlWithScheme(apiPath, false);
    }



    public static String buildApiUrlWithScheme(String apiPath, boolean useHttps) {
        return resolveBaseUrl("base", useHttps) + apiPath;
    }

    public static String buildGatewayUrlWithScheme(String apiPath, boolean useHttps) {
        return resolveBaseUrl("gw", useHttps) + apiPath;
    }

    public static String buildGatewayUrl(String apiPath) {
        // Plain-http shortcut to the gateway base given by resolveBaseUrl for the id gw.
        return buildGatewayUrlWithScheme(apiPath, false);
    }

    public static String getMaterialPageListUrl() {
        // A full gateway URL for the material page list, built from a fixed host and path and then
        // passed through resolveHost.
        String url = "http://gateway.example" + "/gateway/v1/material/pageList";
        if (AppConfig.debugMode) {
            url = "http://gateway.example" + "/gateway/v1/material/pageList";
        }
        return resolveHost(url);
    }

    public static String resolveBaseUrl(String deploymentId, boolean useHttps) {
        String configKey = deploymentId;
        String debugUrl = "";
        String releaseUrl = "";
        // Picks a debug base and a release base for the deployment id; an id other than base, gw
        // or log leaves both empty, and in debug mode an empty base passes resolveHost unchanged,
        // so callers end up with apiPath alone.
        switch (configKey) {
            case "base":
                debugUrl = testApiBaseUrl;
                boolean isIndonesia = isIndonesia();
                // For base, useHttps switches only the release host; the debug host is
                // testApiBaseUrl either way.
                if (useHttps) {
                    releaseUrl = "https://api-secure.example";
                    if (isIndonesia) {
                    }
                } else {
                    releaseUrl = "http://api.example";
                    if (isIndonesia) {
                    }
                }
                break;
            case "gw":
                debugUrl = "http://gateway-test.example";
                // The debug gateway host ignores useHttps; only the release host has an https
                // form.
                releaseUrl = useHttps?"https://gateway-secure.example":"http://gateway.example";

                break;
            case "log":
                debugUrl = "http://gateway-test.example";
                releaseUrl = useHttps?"https://log-secure.example":"http://log.gateway.example";

            default:
                break;
        }
        // In debug mode the debug base is returned already resolved, so buildApiUrlWithScheme and
        // buildGatewayUrlWithScheme append the path to a base that has the server override
        // applied.
        if (AppConfig.debugMode) {
            return resolveHost(debugUrl);
        }
        return resolveHost(!CommonUtils.isEmpty("") ? "" : releaseUrl);
    }
}
