/*
 * Hosts a site's page in an in-app WebView and saves the images and videos that an injected script
 * reports back through a JavaScript bridge. initViews builds the WebView, turns on cookies and
 * loads getSiteUrl. On each fetched resource, pageClient re-injects getScript and calls
 * prepareVideo, and the script then calls processVideo or processImage. Those calls post to
 * AppGlobals' handler, check the current page is still on the site, and hand off to saveMedia. The
 * login state read at creation is compared with the cookie state in onDestroy, and a change posts
 * an event that StatusPresenter uses to reload its previews.
 */
package com.uc.vmlite.ui.ugc.status.instagram;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppGlobals;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.common.BaseFragmentActivity;
import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.download.DownloadManager2;
import com.uc.vmlite.entity.event.BaseEvent;
import com.uc.vmlite.entity.event.InsStatusLoginChangedEvent;
import com.uc.vmlite.manager.StatusManager;
import com.uc.vmlite.share.ShareActions;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.StatusScripts;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class InsStatusActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Parent that the code-built WebView is added to in initViews and removed from in
     * releaseWebView.
     */
    private LinearLayout contentLayout;

    /**
     * Read once in initViews; onDestroy compares it with the current cookie, and every finished
     * page logs this same first value.
     */
    private boolean loggedIn;

    /**
     * Set to null by releaseWebView; the bridge runnables and onLoadResource check for null so
     * nothing runs against a destroyed view.
     */
    private WebView webView;

    private TextView titleView;

    private View progressView;

    /**
     * Full pixel width that updateProgress scales the progress bar against.
     */
    private int screenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEdgeModeFull();
        setContentView(R.layout.activity_fb_status);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_author_cover).setVisibility(View.GONE);
        findViewById(R.id.header_share_img).setVisibility(View.GONE);
        findViewById(R.id.back_img).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        // The title comes from the per-site hook, so a subclass changes it without touching the
        // shared layout.
        titleView.setText(BaseApplication.getAppContext().getString(getTitleRes()));

        progressView = findViewById(R.id.viewProgress);
        contentLayout = (LinearLayout) findViewById(R.id.ll);
        webView = new WebView(this);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);

        screenWidth = DeviceUtils.getScreenWidth(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Exposes processVideo and processImage to page script under the per-site name; on API 17
        // and later only @JavascriptInterface methods are reachable from script.
        webView.addJavascriptInterface(this, getBridgeName());
        // CookieSyncManager is what persists WebView cookies on older platforms; newer ones sync
        // through CookieManager and treat these calls as deprecated.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().startSync();

        // From Lollipop the WebView refuses third-party cookies by default, so they are enabled
        // for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Read before the first load, so it reflects cookies left from earlier visits.
        loggedIn = isLoggedIn();
        contentLayout.addView(webView);
        webView.loadUrl(getSiteUrl());
    }

    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Forces 100, which updateProgress treats as finished and hides the bar.
            updateProgress(100);
            // Logs the login state captured at creation, once per finished page, including pages
            // reached by navigating inside the site.
            logLogin(loggedIn);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every link inside this WebView instead of passing it to an external browser.
            view.loadUrl(url); // 使用当前WebView处理跳转
            return true; // true表示此事件在此处被处理，不需要再广播
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Runs on every resource the page fetches, so the script and prepareVideo run again
            // each time. The second call sets prepareVideo as window.onload and invokes it at
            // once, so it needs prepareVideo to exist in the page.
            if (webView != null && !TextUtils.isEmpty(getScript())) {
                webView.loadUrl(getScript());
                webView.loadUrl("javascript:" + "(window.onload=prepareVideo)()");
            }
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
        }

    };

    @JavascriptInterface
    public void processVideo(final String url, final String poster) {
        // Bridge methods are called on a WebView background thread, so the work is posted to
        // AppGlobals' handler. The id is url.hashCode() as text, so the same URL always gets the
        // same id.
        AppGlobals.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Drops reports that arrive after the WebView is released or after the view has
                // left an https page on the site's host.
                if (webView == null || !isSitePage(webView.getUrl())) {
                    return;
                }
                saveMedia(true, url, String.valueOf(url.hashCode()), poster);
            }
        });
    }

    @JavascriptInterface
    public void processImage(final String url) {
        // Image counterpart of processVideo; no poster is passed on.
        AppGlobals.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (webView == null || !isSitePage(webView.getUrl())) {
                    return;
                }
                saveMedia(false, url, String.valueOf(url.hashCode()), null);
            }
        });
    }

    private boolean isSitePage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        String host = uri.getHost();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing independent of the device locale, so upper-case hosts
        // still match.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(getSiteHost()) || host.endsWith("." + getSiteHost());
    }

    private void saveMedia(final boolean isVideo, final String url, final String id, String poster) {
        logScene();
        final UGCVideo video = new UGCVideo();
        video.setId(id);
        video.setUrl(url);
        video.setShareChannel(getChannel());
        // Empty when the URL has none of the extensions extractExtension knows.
        video.setFileExtension(StatusUrls.extractExtension(url));
        if (isVideo) {
            video.setPoster(poster);
        }

        // Images skip the downloaded-before check and go to downloadForShare on every request.
        if (!isVideo) { // image
            ShareActions.downloadForShare(video, this, getChannel(), "image_item_download", null);
            return;
        }

        // video
        if (DownloadManager2.getInstance().getDownloadInfo(url, getSource()) == null) {
            ShareActions.shareWithPermission(video, this, getChannel(), "ins_item_download", getSource(), new DownloadListener() {
                @Override
                public void onDownloadSuccess(String key, String path) {
                    // Rank is set to 4 on success and 3 on failure or cancel before the result is
                    // passed on or tracked.
                    video.rank = 4;
                    ShareActions.onDownloadSuccess(path, video, InsStatusActivity.this, video.getShareChannel(), "detail_more_download");
                }

                @Override
                public void onDownloadFailed(String key, int errorCode, String errorMsg) {
                    video.rank = 3;
                    // The download can outlive the screen, so the toast is skipped once the
                    // activity is finishing.
                    if (!isFinishing()) {
                        ToastUtils.showShortRes(R.string.ugc_share_download_fail);
                    }
                    ShareActions.trackDownloadEvent("detail_more_download", "fail", video.getShareChannel(), video.getId());
                }

                @Override
                public void onDownloadCancelled(String key) {
                    video.rank = 3;
                    ShareActions.trackDownloadEvent("detail_more_download", "cancel", video.getShareChannel(), video.getId());
                }

                @Override
                public void onDownloadProgress(String key, long downloadSize, long fileSize) {

                }
            });
        } else {
            StatusManager.onAlreadyDownloaded(getChannel());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's page history first; the activity only handles it when there is
        // nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A login or logout inside the page during this visit changes the cookie, and then
        // createLoginChangedEvent is posted for listeners such as StatusPresenter.
        boolean isNowLoggedIn = this.isLoggedIn();
        if (this.loggedIn != isNowLoggedIn) {
            EventBus.getDefault().post(createLoginChangedEvent());
        }
        logLogout(isNowLoggedIn);
        releaseWebView();
    }

    /**
     * Detaches, stops and destroys the view; nulling the field makes later bridge calls and
     * resource callbacks return early.
     */
    private void releaseWebView() {
        if (webView != null) {
            contentLayout.removeView(webView);
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only progress from 1 to 89 shows the bar; 0 and 90 or more hide it. With screenWidth 1080
     * and progress 45 the width is 1080 * 45 / 100 = 486 pixels.
     */
    void updateProgress(int newProgress) {
        if (newProgress>0 && newProgress<90){
            progressView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)progressView.getLayoutParams();
            // Multiplying before dividing matters: 45 / 100 alone is 0 in integer maths.
            layoutParams.width = screenWidth * newProgress / 100;
            progressView.setLayoutParams(layoutParams);
        }
        else{
            progressView.setVisibility(View.GONE);
        }

    }

    /**
     * The site's login cookie (ds_user_id on Instagram) counts as logged in.
     */
    private boolean isLoggedIn() {
        CookieManager cookieManager = CookieManager.getInstance();
        // getCookie joins all cookies for the URL into one string, or gives none when there are no
        // cookies, which counts as logged out.
        String CookieStr = cookieManager.getCookie(getSiteUrl());
        return !TextUtils.isEmpty(CookieStr) && CookieStr.contains(getLoginCookie());
    }

    // The site this screen hosts; FbStatusActivity gives Facebook's.
    protected int getTitleRes() {
        return R.string.instagram_status;
    }

    protected String getSiteUrl() {
        return "https://www.instagram.com/";
    }

    protected String getSiteHost() {
        return "instagram.com";
    }

    /**
     * Page script reaches processVideo and processImage through this name, so the injected script
     * must use the same one.
     */
    protected String getBridgeName() {
        return "InstagramDownloader";
    }

    /**
     * onLoadResource passes this straight to loadUrl, so it is expected to be a javascript: URL;
     * an empty value turns injection off.
     */
    protected String getScript() {
        return StatusScripts.getInsScript();
    }

    protected String getChannel() {
        return "ins_status";
    }

    // The download source its saves are filed under: 3 Instagram, 2 Facebook.
    protected int getSource() {
        return 3;
    }

    protected String getLoginCookie() {
        return "ds_user_id=";
    }

    protected BaseEvent createLoginChangedEvent() {
        return new InsStatusLoginChangedEvent();
    }

    protected void logLogin(boolean isBefore) {
        StatusStats.logLogin(isBefore);
    }

    protected void logScene() {
        StatusStats.logScene(getChannel());
    }

    protected void logLogout(boolean isAfter) {
        StatusStats.logLogout(isAfter);
    }
}
