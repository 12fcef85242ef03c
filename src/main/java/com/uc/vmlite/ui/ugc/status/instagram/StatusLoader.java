/*
 * load clears the earlier items and reuses the hidden WebView or creates it the first time. Each
 * matching resource URL becomes an item whose poster is that URL, and the listener receives the
 * whole list after each addition. release blanks and destroys the WebView, and a later load builds
 * a new one. Items are only collected while a listener is set.
 */
package com.uc.vmlite.ui.ugc.status.instagram;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a site's home page (Instagram, Facebook) in a hidden WebView and turns up to 10 image
 * URLs it fetches into preview items.
 */
public class StatusLoader {

    private Context context;

    private WebView webView;

    /**
     * The same list object goes to the listener on every addition and is capped at 10 entries.
     */
    private List<UGCVideo> loadedItems = new ArrayList<UGCVideo>();

    private StatusListener listener;

    private String homeUrl;

    public StatusLoader(Context context, String homeUrl) {
        this.context = context;
        this.homeUrl = homeUrl;
    }

    private void createWebView() {
        if (webView == null) {
            try {
                webView = new WebView(this.context);
                webView.setWebViewClient(pageClient);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onClosed();
                }
            }

        }
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void load() {
        loadedItems.clear();
        createWebView();
        if (webView != null) {
            webView.loadUrl(homeUrl);
        }
    }

    public void release() {
        if (webView != null) {
            // Swaps in empty content before destroy so the home page stops loading.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // With 10 items the eleventh matching URL is dropped. Duplicates are not filtered, so
            // a URL fetched twice is added twice.
            if (StatusUrls.isContentUrl(url) && loadedItems.size() < 10) {
                if (listener != null) {
                    UGCVideo video = new UGCVideo();
                    video.setPoster(url);
                    loadedItems.add(video);
                    listener.onItemsLoaded(loadedItems);
                }
            }
        }
    };
}
