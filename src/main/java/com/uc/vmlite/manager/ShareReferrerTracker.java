/*
 * Works out how the app was installed and reports it through a deep link and an analytics event.
 * readReferrer() first looks for a share link in the "share" channel entry and parses it; if there
 * is none it falls back to the stored gp_ref_type and gp_ref_info config. readReferrer() must run
 * before reportInstall(), since it fills the instance fields that reportInstall() reads. Either
 * successful path turns on the auto_play config flag.
 */
package com.uc.vmlite.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.uc.base.router.DeepLink;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.utils.ChannelUtils;

import java.net.URLDecoder;

public class ShareReferrerTracker {

    private String referrerType;
    private String referrerInfo;
    private String referrerAction;
    /**
     * True when the referrer came from a share link, false when it came from stored config; it
     * picks the event name in reportInstall().
     */
    private boolean fromShare;
    private Context context;

    public ShareReferrerTracker(Context context) {
        this.context = context;
    }

    public void reportInstall() {
        if (TextUtils.isEmpty(referrerType) || TextUtils.isEmpty(referrerInfo)) return;
        // The action may be null when the share link had no action query parameter or came from
        // stored config.
        DeepLink.openDeepLinkWithParams(context, referrerType, referrerInfo, "share_install", referrerAction);
        Analytics.getInstance().logEvent(fromShare ? "share_install" : "gp_referrer", "type", referrerType, "info", referrerInfo);
    }

    public void readReferrer() {
        String shareMeta = ChannelUtils.getChannelName(context, "share");
        Log.e("share", "share_meta" + shareMeta);
        if (!TextUtils.isEmpty(shareMeta)) {
            parseShareLink(shareMeta);
        } else {
            // If only one of the two values is non-empty they are still kept, but reportInstall()
            // then returns early.
            referrerType = AppConfig.getConfig("gp_ref_type");
            referrerInfo = AppConfig.getConfig("gp_ref_info");
            if (!TextUtils.isEmpty(referrerType) && !TextUtils.isEmpty(referrerInfo)) {
                AppConfig.setConfigBool("auto_play", true);
                fromShare = false;
            }
        }
    }

    // The link is "<type>:<info>"; the type must be one of the supported prefixes.
    private void parseShareLink(String link) {
        String type = null;
        // The first matching prefix wins, so the order of the supported types matters when one
        // type is a prefix of another.
        for (String t : DeepLink.getSupportedTypes()) {
            if (link.startsWith(t)) {
                type = t;
                break;
            }
        }

        // At least one separator character and one info character must follow the type; for a type
        // "video", "video:abc" passes and gives info "abc", while "video:" is dropped.
        if (type == null || link.length() < type.length() + 2) return;

        referrerType = type;
        referrerInfo = link.substring(type.length() + 1);

        // Reading the action is best effort: a parse failure leaves referrerAction unchanged and
        // the link still counts as a share.
        try {
            Uri uri = Uri.parse(referrerInfo);
            referrerAction = uri.getQueryParameter("action");
            if (!TextUtils.isEmpty(referrerAction)) referrerAction = URLDecoder.decode(referrerAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConfig.setConfigBool("auto_play", true);
        fromShare = true;
    }

}
