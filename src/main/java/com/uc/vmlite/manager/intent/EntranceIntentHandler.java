/*
 * Handles share links sent to a component whose class name ends with EntranceActivity. It logs the
 * share parameters and asks DeepLink to open the data URL; on success it records launch source 5
 * with a name picked from the URL. A failed open or any unmet precondition returns 0, so dispatch
 * moves on to the next handler.
 */
package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;

import com.uc.base.router.DeepLink;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.utils.StringUtils;

public class EntranceIntentHandler extends AbstractIntentHandler {

    EntranceIntentHandler(Context context) {
        super(context);
    }

    @Override
    boolean accepts(Intent intent) {
        return false;
    }

    @Override
    public int process(Intent intent) {
        if (intent == null) {
            return 0b0;
        }

        // A missing component yields an empty name, which fails the check below.
        String className = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
        if (StringUtils.isEmpty(className)
                || !className.endsWith("EntranceActivity")) {
            return 0b0;
        }

        String url = intent.getDataString();
        if (StringUtils.isEmpty(url)) {
            return 0b0;
        }

        int result = 0b0;
        boolean success = parseShareLink(url);
        if (success) {
            routeShareTarget(url);
            // Handled plus redirect; a URL that DeepLink could not open leaves 0 and continues
            // down the chain.
            result |= 0b10001;
        }

        return result;
    }

    private void routeShareTarget(String url) {
        AppLaunchTracker.setSource(5);
        if (!StringUtils.isEmpty(url)) {
            // Checked in order against the whole URL string, and the first match wins: a URL
            // containing both video and topic gets video. A URL matching none leaves the name
            // unset.
            if(url.contains("video")) {
                AppLaunchTracker.setSourceName("video");
            }
            else if(url.contains("topic")) {
                AppLaunchTracker.setSourceName("topic");
            }
            else if(url.contains("punjab")) {
                AppLaunchTracker.setSourceName("punjab");
            }
            else if(url.contains("homepage")) {
                AppLaunchTracker.setSourceName("homepage");
            }
        }
    }

    private boolean parseShareLink(String url) {
        String type = DeepLink.getQueryParam(url, "type", "");
        String info = DeepLink.getQueryParam(url, "info", "");
        String action = DeepLink.getQueryParam(url, "action", "");
        String from = DeepLink.getQueryParam(url, "src", "");

        // The share_jump event is logged only when a type parameter is present.
        if (!StringUtils.isEmpty(type)) {
            Analytics.getInstance().logEvent("share_jump", "type", type, "info", info, "action", action);
        }

        // When src is absent or empty, the deep link is opened with private_jump as its origin.
        if (StringUtils.isEmpty(from)) {
            from = "private_jump";
        }

        // This boolean alone decides whether process reports the intent handled.
        return DeepLink.openDeepLink(getContext(), url, from);
    }
}
