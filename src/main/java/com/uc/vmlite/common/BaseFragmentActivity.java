/*
 * Base activity on SuperBaseActivity with the same registration, language and content styling as
 * BaseActivity, plus a DialogHelper, a main-looper Handler and parallax back edge control. Unlike
 * BaseActivity, it has no hook to turn the content styling off. The first resume of any instance
 * in a process turns the push preference off once.
 */
package com.uc.vmlite.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.uc.vmlite.common.activity.SuperBaseActivity;
import com.uc.vmlite.language.LanguageManager;
import com.uc.vmlite.manager.DialogHelper;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.parallaxbacklayout.ParallaxBack;
import com.uc.vmlite.parallaxbacklayout.ParallaxHelper;
import com.uc.vmlite.parallaxbacklayout.widget.ParallaxBackLayout;
import com.uc.vmlite.permission.PermissionsManager;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.utils.StatusBarUtils;

@ParallaxBack
public class BaseFragmentActivity extends SuperBaseActivity {

    /**
     * Static, so the push preference is cleared only on the first resume in each process, not once
     * per activity.
     */
    private static boolean resumeOnce;

    protected Resources    resources;
    protected Handler      handler;
    protected DialogHelper helper;
    protected boolean      resumed;
    private int            backgroundColor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The edge mode is reset on creation; subclasses can change it with setEdgeModeFull.
        setEdgeModeNormal();
        StatusBarUtils.applyStatusBarStyle(BaseFragmentActivity.this);
        resources = getResources();
        helper = new DialogHelper(BaseFragmentActivity.this);
        // Bound to the main looper, so work posted from any thread runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Guarded because getInstance returns null until BaseApplication.onCreate has run.
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().addActivity(BaseFragmentActivity.this);
        }
        LanguageManager.getInstance().applyCurrentLanguage(BaseFragmentActivity.this);
        // For transparent pages, makeTranslucent makes the window fullscreen and transparent before
        // any layout is set.
        if(isTransparentTheme()) {
            makeTranslucent();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void setEdgeModeNormal() {
        // Does nothing when no parallax layout is attached to this activity.
        ParallaxBackLayout layout = ParallaxHelper.getParallaxBackLayout(this);
        if (layout == null) {
            return;
        }
        layout.setEdgeMode(0);
    }

    protected void setEdgeModeFull() {
        ParallaxBackLayout layout = ParallaxHelper.getParallaxBackLayout(this);
        if (layout == null) {
            return;
        }
        layout.setEdgeMode(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        if (!resumeOnce) {
            resumeOnce = true;
            AppPrefs.setPushEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReferStore.clear(this);
        // removeActivity may report exit or reopen the main activity when this was the last
        // tracked one.
        BaseApplication.getInstance().removeActivity(BaseFragmentActivity.this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Restyles after content is set, because the root's first child exists only then.
        applyContentStyle();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        applyContentStyle();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        applyContentStyle();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageManager.getInstance().applyCurrentLanguage(BaseFragmentActivity.this);
    }

    protected Handler getHandler() {
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the login helper's callback manager after the default handling.
        LoginHelper.getFacebookCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always applies: paints the content root with backgroundColor (default -1, opaque white) and
     * makes its first child fit system windows.
     */
    protected void applyContentStyle() {
        View rootView = findViewById(android.R.id.content);
        if (rootView == null) {
            return;
        }
        if (backgroundColor == -1) {
            backgroundColor = -1;
        }
        rootView.setBackgroundColor(backgroundColor);
        ViewGroup rootView2 = (ViewGroup) rootView;
        if (rootView2.getChildAt(0) == null) {
            return;
        }
        rootView2.getChildAt(0).setFitsSystemWindows(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores the color and paints it at once when content exists.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        applyContentStyle();
    }

    private void makeTranslucent() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Subclasses return true to get a transparent fullscreen window at creation.
     */
    protected boolean isTransparentTheme() {
        return false;
    }
}
