/*
 * Opens a push target URL as a deep link with "push" as the source. For biz type 9 with a
 * ugc_video URL, recoId and abTag are first appended as query parameters.
 */
package com.uc.base.push.legacy;

import android.content.Context;
import android.net.Uri;

import com.uc.base.push.bean.AbsPushData;
import com.uc.base.router.DeepLink;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.vmlite.utils.StringUtils;

import java.io.Serializable;

public class PushSender {

    /**
     * Returns false and opens nothing when url is null or empty; otherwise it returns
     * DeepLink.openDeepLinkWithExtra's result, with "push" as the source.
     */
    public static boolean send(Context context, String url, AbsPushData data, Serializable attachment) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        if (data == null) {
            // Without push data the URL is opened unchanged.
            return DeepLink.openDeepLinkWithExtra(context, url, "push", attachment);
        } else {
            url = appendUgcParams(url, data);
            return DeepLink.openDeepLinkWithExtra(context, url, "push", attachment);
        }
    }

    public static boolean send(Context context, String url, AbsPushData data) {
        // Same as the four-argument form with a null attachment.
        return send(context, url, data, null);
    }

    private static String appendUgcParams(String url, AbsPushData data) {
        // Applies only when bizType is 9 and the URL's "type" parameter equals "ugc_video"
        // ignoring case. The data must then be a TrumpetPushData for the cast to work. Example:
        // "…?type=UGC_VIDEO" gains "&recoId=…&abTag=…".
        if (data.getBizType() == 9 && DeepLink.getQueryParam(url, "type", "").equalsIgnoreCase("ugc_video")) {
            TrumpetPushData trumpetPushData = (TrumpetPushData) data;
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("recoId", trumpetPushData.getRecoId());
            builder.appendQueryParameter("abTag", trumpetPushData.getAbTag());
            url = builder.build().toString();
        }
        return url;
    }
}
