/*
 * Routes deep links to app screens. Each public open method wraps its input in an Intent whose
 * data URI carries the target, and dispatchIntent reads the type query parameter to pick a
 * NavigationUtils or VideoDetailLauncher call. openByType does the same kind of routing from a
 * bare page-type string compared against PageType tags. The JumpHandler methods hand an Intent to
 * a caller-supplied handler instead. The initialized flag is only stored and read here; nothing
 * else in the class checks it.
 */
package com.uc.base.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.VideoDetailLauncher;
import com.uc.vmlite.utils.TextFormatUtils;

import java.io.Serializable;

public class DeepLink {

    /**
     * Changed only through setInitialized; none of the routing methods read it.
     */
    private  static boolean initialized = false;

    /**
     * jump with params
     */
    public static boolean openDeepLinkWithParams(Context context, String type, String infoId, String source, String action) {
        Uri.Builder builder = Uri.parse("tudoo://jump").buildUpon();
        builder.appendQueryParameter("type", TextFormatUtils.nullToEmpty(type));
        builder.appendQueryParameter("info", TextFormatUtils.nullToEmpty(infoId));
        builder.appendQueryParameter("action", TextFormatUtils.nullToEmpty(action));
        Intent intent = new Intent();
        intent.setData(builder.build());
        return dispatchIntent(context, intent, source);
    }

    /**
     * Open the deep link
     */
    public static boolean openDeepLink(Context context, String url, String source) {
        return openDeepLinkWithExtra(context, url, source, null);
    }

    /**
     * Open the deep link with extra param
     */
    public static boolean openDeepLinkWithExtra(Context context, String url, String source, Serializable extra) {
        Intent intent = new Intent();
        if (extra != null) {
            intent.putExtra("extra", extra);
        }
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        return dispatchIntent(context, intent, source);
    }

    /**
     * defaultVal is returned only when parsing or the lookup throws, for example on an opaque URI
     * where Android's getQueryParameter raises an exception. A key that is simply absent yields a
     * null lookup result, which goes to nullToEmpty rather than to defaultVal.
     */
    public static String getQueryParam(String uriString, String key, String defaultVal) {
        Uri uri = Uri.parse(uriString);
        String value;
        try {
            value = TextFormatUtils.nullToEmpty(uri.getQueryParameter(key));
        } catch (Throwable e) {
            value = defaultVal;
        }
        return value;
    }

    public static String[] getSupportedTypes() {
        return new String[]{"webview", "hashtag", "activity",
                "personal", "ugc_record", "ugc_video", "editInfo", "main", "notifications"};
    }

    /**
     * Returns true once a handler has been called and false for any unrecognised type, including
     * an empty one when the URI has no type parameter. ptype is read up front but used only by the
     * ugc_video branch.
     */
    private static boolean dispatchIntent(Context context, Intent intent, String source) {
        String uri = intent.getDataString();
        String type = getQueryParam(uri, "type", "");
        String info = getQueryParam(uri, "info", "");
        String ptype = getQueryParam(uri, "ptype", "");
        switch (type) {
            case "webview":
                String title = getQueryParam(uri, "title", "");
                NavigationUtils.openUgcWebView(context, getQueryParam(uri, "info", ""), "", title, true, source);
                break;
            case "hashtag":
            case "activity":
                NavigationUtils.openTopic(context, info, source);
                break;
            case "personal":
                NavigationUtils.openUserInfo(context, info, source);
                break;
            case "ugc_video":
                String playType = getQueryParam(uri, "playType", "");
                // The source overrides the URI. With playType=single or source "app_h5" the video
                // opens by id, so ?type=ugc_video&info=7&ptype=p with source "feed" and no
                // playType goes to launchWithPush(7, "feed", "p").
                if (playType.equals("single") || "app_h5".equals(source)) {
                    VideoDetailLauncher.launchById(info, source);
                } else {
                    VideoDetailLauncher.launchWithPush(info, source, ptype);
                }
                break;
            case "editInfo":
                NavigationUtils.openProfileEdit(context);
                break;
            case "main":
                NavigationUtils.openMainActivity(context);
                break;
            case "market":
                NavigationUtils.openMarketPage(context);
                break;
            case "notifications":
                NavigationUtils.openNoticeMessage(1, source);
                break;
            case "download":
                NavigationUtils.openMyDownload(source);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * launcher.
     */
    public static boolean openByType(Context context, String pageType, String info, String source) {
        if (PageType.webview.tag.equals(pageType)) {
            NavigationUtils.openUgcWebView(context, info, "", "", true, source);
        } else if (PageType.hashtag.tag.equals(pageType) || PageType.activity.tag.equals(pageType)) {
            NavigationUtils.openTopic(context, info, source);
        } else if (PageType.personal.tag.equals(pageType)) {
            NavigationUtils.openUserInfo(context, info, source);
        } else if (PageType.video.tag.equals(pageType)) {
            VideoDetailLauncher.launchById(info, source);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns false without calling anything when the handler is null; otherwise the handler's own
     * result is returned.
     */
    public static boolean dispatchToHandler(Context context, JumpHandler handler, Intent intent) {
        if (handler != null) {
            return handler.handle(context, intent);
        }
        return false;
    }

    /**
     * Same result as dispatchToHandler for the same arguments.
     */
    public static boolean handle(Context context, JumpHandler handler, Intent intent) {
        return dispatchToHandler(context, handler, intent);
    }

    public interface JumpHandler {
        boolean handle(Context context, Intent intent);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        DeepLink.initialized = initialized;
    }
}
