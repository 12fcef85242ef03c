/*
 * Extends the web view with a destroyed flag and a scroll callback: destroy() sets the flag,
 * loadUrl checks it before loading, and each core scroll change is passed on to the one listener
 * held in a field. The measure, touch and draw overrides only defer to the parent.
 */
package com.uc.vmlite.mediaplayer.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.uc.vmlite.utils.LogUtils;
import com.uc.webview.export.WebView;

public class InfoFlowWebView extends WebView {
    private OnScrollChangeListener listener;
    private boolean webViewDestroyed;


    public InfoFlowWebView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void loadUrl(String url) {
        // Returns without loading once destroy() has run; a NullPointerException from the parent
        // load is caught and logged rather than thrown to the caller.
        try {
            if (isDestroyed()) {
                return;
            }
            super.loadUrl(url);
        } catch (NullPointerException e) {
            LogUtils.Logger.log("WebView", "WebView internal has been released.");
        }
    }

    @Override
    public void coreOnScrollChanged(int l, int t, int oldl, int oldt) {
        // Calls the parent first, then hands the new and old scroll offsets to the listener if one
        // is set; with no listener nothing else happens.
        super.coreOnScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return listener;
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(WebView view, int l, int t, int oldl, int oldt);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The flag is set after the parent destroy returns, so loadUrl calls made from then on are
        // ignored.
        webViewDestroyed = true;
    }

    public boolean isDestroyed() {
        return webViewDestroyed;
    }


}
