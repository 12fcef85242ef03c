package com.uc.base.push;

import android.content.Context;
import android.net.Uri;

import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.CommonPushData;
import com.uc.base.router.DeepLink;
import com.elverix.base.util.CommonUtils;

public class PushJumper {

    /**
     * bizType 1 and 11 are handled as CommonPushData video pushes. Any other type opens a message
     * page chosen from its bizType.
     */
    public static void jump(Context context, AbsPushData pushData) {
        if (pushData.getBizType() == 1 || pushData.getBizType() == 11) {
            CommonPushData data = (CommonPushData) pushData;
            // Without a vid, nothing is opened.
            if (!CommonUtils.isEmpty(data.getVid())) {
                Uri.Builder uriBuilder = Uri.parse("tudoo://jump").buildUpon();
                uriBuilder.appendQueryParameter("src", "push");
                uriBuilder.appendQueryParameter("type", "ugc_video");
                uriBuilder.appendQueryParameter("info", data.getVid());
                DeepLink.openDeepLink(context, uriBuilder.build().toString(), "push");
            }
        } else {
            jumpByBizType(context, pushData.getBizType());
        }

    }

    private static void jumpByBizType(Context context, int value) {
        // Unlisted bizTypes fall back to im_official, and both 7 and 23 map to im_system. The raw
        // bizType is always passed in the URI as well.
        String type = "im_official";
        switch (value) {
            case 7:
                type = "im_system";
                break;
            case 20:
                type = "im_like";
                break;
            case 21:
                type = "im_follow";
                break;
            case 22:
                type = "im_comment";
                break;
            case 23:
                type = "im_system";
                break;
            case 24:
                type = "im_gift";
                break;
            default:
                break;
        }
        Uri.Builder uriBuilder = Uri.parse("tudoo://jump").buildUpon();
        uriBuilder.appendQueryParameter("src", "push");
        uriBuilder.appendQueryParameter("type", type);
        uriBuilder.appendQueryParameter("bizType", String.valueOf(value));
        DeepLink.openDeepLink(context, uriBuilder.build().toString(), "push");
    }
}
