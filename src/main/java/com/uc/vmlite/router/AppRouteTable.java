/*
 * Supplies the router's path table: loadRoutes puts one RouteMeta of type ACTIVITY per path into
 * the map passed in, and loadInterceptors adds nothing. RouterInitializer hands an instance to
 * Router.addRouteGroup, which passes it to the dispatch Navigator.
 */
package com.uc.vmlite.router;

import com.uc.vmlite.business.localvideos.AlbumVideoUploadActivity;
import com.uc.vmlite.business.offline.OfflineVideoActivity;
import com.uc.vmlite.router.model.RouteGroup;
import com.uc.vmlite.router.model.RouteMeta;
import com.uc.vmlite.router.model.RouteType;
import com.uc.vmlite.ui.discover.DiscoverActivity;
import com.uc.vmlite.ui.hashtag.HashTagActivity;
import com.uc.vmlite.ui.me.BlockedActivity;
import com.uc.vmlite.ui.me.ContentShieldActivity;
import com.uc.vmlite.ui.me.profile.ProfileEditActivity;
import com.uc.vmlite.ui.search.SearchActivity;
import com.uc.vmlite.ui.ugc.download.MyDownloadActivity;
import com.uc.vmlite.ui.ugc.im.ui.chat.ChatActivity;
import com.uc.vmlite.ui.ugc.im.ui.main.IMActivity;
import com.uc.vmlite.ui.ugc.im.ui.settings.ChatSettingsActivity;
import com.uc.vmlite.ui.ugc.im.ui.stranger.StrangerListActivity;
import com.uc.vmlite.ui.ugc.status.facebook.FbStatusActivity;
import com.uc.vmlite.ui.ugc.status.instagram.InsStatusActivity;
import com.uc.vmlite.ui.ugc.status.whatsapp.WAStatusListActivity;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoActivity;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;

import java.util.Map;

/**
 * Implements RouteGroup, whose two load methods receive maps to fill; this class keeps no state of
 * its own.
 */
public final class AppRouteTable implements RouteGroup {
    @Override
    public void loadRoutes(Map<String, RouteMeta> routes) {
        /**
         * RouteMeta.create(RouteType.ACTIVITY, XXXActivity.class)
         * Key: 页面路由路径。 Value: 携带路由信息的常量实体。
         */
        routes.put("/ContentShield", RouteMeta.create(RouteType.ACTIVITY, ContentShieldActivity.class));
        routes.put("/ProfileEdit", RouteMeta.create(RouteType.ACTIVITY, ProfileEditActivity.class));
        routes.put("/Blocked", RouteMeta.create(RouteType.ACTIVITY, BlockedActivity.class));
        routes.put("/UserInfo", RouteMeta.create(RouteType.ACTIVITY, UserInfoActivity.class));
        routes.put("/MyDownload", RouteMeta.create(RouteType.ACTIVITY, MyDownloadActivity.class));
        routes.put("/ChatSettings", RouteMeta.create(RouteType.ACTIVITY, ChatSettingsActivity.class));
        routes.put("/Chat", RouteMeta.create(RouteType.ACTIVITY, ChatActivity.class));
        // Path and class names differ here: /StrangerChatList opens StrangerListActivity.
        routes.put("/StrangerChatList", RouteMeta.create(RouteType.ACTIVITY, StrangerListActivity.class));
        routes.put("/FbStatus", RouteMeta.create(RouteType.ACTIVITY, FbStatusActivity.class));
        routes.put("/WaStatusList", RouteMeta.create(RouteType.ACTIVITY, WAStatusListActivity.class));
        routes.put("/InsStatus", RouteMeta.create(RouteType.ACTIVITY, InsStatusActivity.class));
        // Like every entry, this one is created with RouteType.ACTIVITY; RouteMeta.create takes a
        // raw Class, so nothing checks that the class is an Activity.
        routes.put("/VideoDetail", RouteMeta.create(RouteType.ACTIVITY, VideoDetailActivity.class));
        // Keys are stored exactly as written and mix case: these three are lower case while the
        // rest start with a capital, and a path differing only in case is a different Map key.
        routes.put("/search", RouteMeta.create(RouteType.ACTIVITY, SearchActivity.class));
        routes.put("/discover", RouteMeta.create(RouteType.ACTIVITY, DiscoverActivity.class));
        routes.put("/hashtag", RouteMeta.create(RouteType.ACTIVITY, HashTagActivity.class));
        routes.put("/OfflineVideo", RouteMeta.create(RouteType.ACTIVITY, OfflineVideoActivity.class));
        routes.put("/UploadAlbum", RouteMeta.create(RouteType.ACTIVITY, AlbumVideoUploadActivity.class));
        // /NoticeMessage opens IMActivity, and no other path maps to it; putting an existing key
        // again would replace the earlier entry under Map.put.
        routes.put("/NoticeMessage", RouteMeta.create(RouteType.ACTIVITY, IMActivity.class));
    }

    /**
     * No interceptor routes are registered, so this group contributes nothing to the interceptor
     * map.
     */
    @Override
    public void loadInterceptors(Map<String, RouteMeta> interceptors) {
    }
}
