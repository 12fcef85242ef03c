/*
 * Recognizes http or https links to one app-link host, resolves them over the network by following
 * redirects, and routes the final URL to an in-app deep link. process returns 0b10001 (handled
 * plus redirect) at once, while the OkHttp request runs in the background. Its callbacks post
 * routing and closing through a Handler so they run on the thread that created this handler. Each
 * callback path ends by finishing the context if it is an Activity.
 */
package com.uc.vmlite.manager.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.uc.base.router.DeepLink;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.network.ApiUrls;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppLinkHandler extends AbstractIntentHandler {
  /**
   * The no-argument constructor binds to the Looper of the thread constructing this object;
   * callbacks post here to leave OkHttp's worker thread.
   */
  private Handler handler = new Handler();

  public AppLinkHandler(Context context) {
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

    String url = intent.getDataString();
    if (TextUtils.isEmpty(url)) {
      return 0b0;
    }

    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    String host = uri.getHost();

    if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
        && "s.applink.example".equalsIgnoreCase(host)) {
      openAppLink(url);

      // Opens the main activity right away when DeepLink reports it is not initialized; routing
      // still happens later in the callback.
      if (!DeepLink.isInitialized()) {
        NavigationUtils.openMainActivity(getContext());
      }

      // Handled (low bit) plus redirect (0x10), so dispatch stops here before the request has
      // finished.
      return 0b10001;
    }
    return 0b0;
  }

  private void openAppLink(String url) {
    // Redirects, including switches between http and https, are followed so that the response
    // carries the final landing URL.
    OkHttpClient client = new OkHttpClient().newBuilder().followRedirects(true).followSslRedirects(true).build();
    Request request = new Request.Builder().url(ApiUrls.resolveHost(url)).build();
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // Logs the originally requested URL with the error message, then closes the activity on
        // the handler's thread.
        Analytics.getInstance().logEvent("applink_error",
                "url", call.request().url().toString(),
                "error_msg", e.getMessage());

        handler.post(() -> finishFromCallback());
      }

      private void finishFromCallback() {
        closeActivity();
      }

      @Override
      public void onResponse(Call call, Response response) {
        // After redirects, response.request() is the last request made, so this is the final
        // landing URL rather than the original link.
        HttpUrl navigateUrl = response.request().url();
        // Only the URL is used and the body is never read, so the response is closed immediately.
        response.close();

        Map<String, String> params = new HashMap<>();
        // A query parameter name that appears more than once keeps its last value in the map.
        for (int index = 0; index < navigateUrl.querySize(); index++) {
          params.put(navigateUrl.queryParameterName(index), navigateUrl.queryParameterValue(index));
        }
        Analytics.getInstance().logEventMap("applink", params);

        // Example: a final URL with path /ugc_video_detail and query id=42&action=share routes
        // with segment ugc_video_detail, id 42 and from share.
        if (navigateUrl.pathSize() >= 1) {
          String segmentName = navigateUrl.pathSegments().get(0);
          String id = navigateUrl.queryParameter("id");
          String from = navigateUrl.queryParameter("action");
          handler.post(() -> routeAppLink(segmentName, id, from, navigateUrl));
        } else {
          handler.post(() -> finishNoRoute());
        }
      }

      private void routeAppLink(final String segmentName, final String id, final String from, HttpUrl navigateUrl) {
        if ("ugc_video_detail".equalsIgnoreCase(segmentName)) {
          DeepLink.openDeepLinkWithParams(getContext(), "ugc_video", id,
                  "applink", from);
        }
        else if ("hashtag_detail".equalsIgnoreCase(segmentName)) {
          DeepLink.openDeepLinkWithParams(getContext(), "hashtag", id,
                  "applink", from);
        } else {
          // Other segments are tried directly as deep-link names. Only if that fails and an action
          // parameter is present does the final URL open in a web view.
          if (!DeepLink.openDeepLinkWithParams(getContext(), segmentName, id, "applink", from)) {
            if (!TextUtils.isEmpty(from)) {
              DeepLink.openDeepLinkWithParams(getContext(), "webview", navigateUrl.toString(),
                    "applink", from);
            }
          }
        }

        // Runs after any routing attempt, whether or not a route actually opened.
        closeActivity();

        // The launch source name is set only for the two recognized segments; other segments leave
        // it unchanged.
        if ("ugc_video_detail".equalsIgnoreCase(segmentName)) {
          AppLaunchTracker.setSourceName("video");
        } else if ("hashtag_detail".equalsIgnoreCase(segmentName)) {
          AppLaunchTracker.setSourceName("topic");
        }
      }

      private void finishNoRoute(){
        closeActivity();
      }
    });

    // Runs right after enqueueing and before any callback, so source 8 is set for every matching
    // link, even one whose request later fails.
    AppLaunchTracker.setSource(8);
  }

  /**
   * Finishes the context only when it is an Activity; any other context is left as is.
   */
  private void closeActivity() {
    Context context = getContext();
    if (context instanceof Activity) {
      ((Activity) context).finish();
    }
  }
}
