/*
 * Shortens a url with a network request, shows a full-screen loading dialog while it waits, and
 * caches each successful result under the original url. When a callback is given, it receives the
 * cached value at once, the short url on success, or the original url when the request fails or
 * returns no data. The singleton holds at most one loading dialog at a time; showLoading creates
 * it and hideLoading clears it when any response arrives.
 */
package com.uc.vmlite.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.feed.FeedStat;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.m.request.ShortUrlRequest;
import com.uc.vmlite.widgets.loadingdrawable.LoadingAnimatorFactory;
import com.uc.vmlite.widgets.loadingdrawable.LoadingView;

import java.util.HashMap;
import java.util.Map;

public class ShortUrlHelper {
    private static volatile ShortUrlHelper sInstance;

    private Dialog loadingDialog;
    private LoadingView loadingView;
    /**
     * Keyed by the raw url, not the encoded one. Only successful responses are stored, so a url
     * whose request failed is requested again on the next call; entries are never removed.
     */
    private Map<String, String> urlCache = new HashMap<>();

    private ShortUrlHelper() {

    }

    public static ShortUrlHelper getInstance() {
        if (sInstance == null) {
            synchronized (ShortUrlHelper.class) {
                if (sInstance == null) {
                    sInstance = new ShortUrlHelper();
                }
            }
        }
        return sInstance;
    }

    public void shortenUrl(Context context, String url, OnShortUrlResult callback) {
        // An empty url with a callback answers "" at once, with no request and no loader.
        if (TextUtils.isEmpty(url) && callback != null) {
            callback.onResult("");
            return;
        }

        if (urlCache.containsKey(url)) {
            if (callback != null) {
                callback.onResult(urlCache.get(url));
            }
            return;
        }

        showLoading(context);
        // The url is percent-encoded before it goes into the request.
        ShortUrlRequest.create(Uri.encode(url), new BaseRequest.Callback2(){
            @Override
            public void onSuccess(final BaseRequest.Result result) {
                // Missing data is logged as a failed load but still ends the wait: the loader
                // hides, and the original url is returned without being cached.
                if (result == null || result.data == null) {
                    FeedStat.reportLoadResult(0,"short_url","no date Exception");
                }
                hideLoading();

                if (callback == null){
                    return ;
                }
                if (result == null|| result.data == null) {
                    callback.onResult(url);
                } else {
                    FeedStat.reportLoadResult(1,"short_url","");
                    // result.data is converted with toString for both the cache and the callback.
                    urlCache.put(url, result.data.toString());
                    callback.onResult(result.data.toString());
                }
            }

            @Override
            public void onError(final Exception error) {
                FeedStat.reportLoadResult(0,"short_url",error.getMessage());
                hideLoading();
                if (callback != null) {
                    callback.onResult(url);
                }
            }
        }).execute();
    }

    private void showLoading(Context context) {
        // The loading dialog appears only for a live Activity context; other contexts still get
        // the request, just without a dialog.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (isActivityUnavailable(activity)) {
            return;
        }
        // If a dialog is already showing, no new one is made, so overlapping requests share one
        // loader and the first response to arrive hides it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new Dialog(activity, R.style.FacebookLoginFullscreen);
        loadingDialog.setContentView(R.layout.loading_view_lottie);
        loadingView = (LoadingView) loadingDialog.findViewById(R.id.loadingProgressBar);
        loadingView.setLoadingRenderer(LoadingAnimatorFactory.create(activity, 2));
        loadingView.setVisibility(View.VISIBLE);
        loadingDialog.setCancelable(true);
        // Back can cancel the loader but outside touches cannot; cancelling it does not stop the
        // request.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        loadingView.startLoading();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingView.stopLoading();
            // The fields are cleared only after dismiss succeeds; if it throws
            // IllegalArgumentException, they stay set.
            try{
                loadingDialog.dismiss();
                loadingDialog = null;
                loadingView = null;
            }catch (IllegalArgumentException e){
            }

        }
    }

    private boolean isActivityUnavailable(Activity act) {
        if (null == act) {
            return true;
        }
        if (act.isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && act.isDestroyed()) {
            return true;
        }
        return false;
    }

    public interface OnShortUrlResult {
        void onResult(String shortUrl);
    }
}
