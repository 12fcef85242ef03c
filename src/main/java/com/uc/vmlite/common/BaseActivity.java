/*
 * Base Activity that applies the status bar style and the current language on creation and stays
 * registered in BaseApplication's activity list until it is destroyed. It restyles the content
 * root after every setContentView. Subclasses pick a transparent window through isTransparentTheme
 * and can turn the content styling off through shouldFitSystemWindows. Activity results go to the
 * login helper's callback manager and permission results to PermissionsManager.
 */
package com.uc.vmlite.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.uc.vmlite.language.LanguageManager;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.parallaxbacklayout.ParallaxBack;
import com.uc.vmlite.permission.PermissionsManager;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.utils.StatusBarUtils;

@ParallaxBack
public class BaseActivity extends Activity {
    protected Resources     resources;

    protected Handler       handler;

    /**
     * True between onResume and onPause.
     */
    protected boolean       resumed;

    /**
     * As an ARGB int, -1 is opaque white, the default root background.
     */
    private int             backgroundColor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBarStyle(BaseActivity.this);
        resources = getResources();
        handler = new Handler();
        // Registration appends this activity to the list that getTopActivity reads.
        BaseApplication.getInstance().addActivity(BaseActivity.this);
        LanguageManager.getInstance().applyCurrentLanguage(BaseActivity.this);
        // Runs before any subclass sets content, so the transparent color stored by
        // makeTranslucent is painted by the later setContentView.
        if (isTransparentTheme()) {
            makeTranslucent();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The content root's first child exists only after content is set, so styling is reapplied
        // here and in both other overloads.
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so nothing posted through
        // handler runs after destruction.
        handler.removeCallbacksAndMessages(null);
        ReferStore.clear(this);
        // removeActivity may report exit or reopen the main activity when this was the last
        // tracked one.
        BaseApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageManager.getInstance().applyCurrentLanguage(BaseActivity.this);
    }

    /**
     * Does nothing when shouldFitSystemWindows is false or no content root exists. Otherwise it
     * paints the root with backgroundColor and makes its first child fit system windows.
     */
    protected void applyContentStyle() {
        if (!shouldFitSystemWindows()) {
            return;
        }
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

    /**
     * Stores the color and paints it at once when content already exists.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        applyContentStyle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginHelper.getFacebookCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Makes the window fullscreen with a transparent format and decor, and keeps the transparent
     * color for the content root.
     */
    private void makeTranslucent() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 是否透明页面
     */
    protected boolean isTransparentTheme() {
        return false;
    }

    /**
     * 是否设置 fitSystemWindows 属性
     */
    protected boolean shouldFitSystemWindows() {
        return true;
    }
}
