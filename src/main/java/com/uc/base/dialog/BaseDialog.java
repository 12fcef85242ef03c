/*
 * Ties a dialog to the Activity it was built with and skips showing or closing it once that
 * activity is finishing. A dismissed flag separates a deliberate dismiss from the window only
 * being detached.
 */
package com.uc.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;

public abstract class BaseDialog extends Dialog {
    private Activity activity;
    private boolean dismissed = false;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        // A context that is not an Activity throws IllegalArgumentException before the cast below.
        checkActivityContext(context);
        activity = (Activity) context;
        // Runs inside this constructor, so an override in a subclass sees none of that subclass's
        // own fields set yet.
        onWindowReady(context, getWindow());
    }

    //常用的方法
    public Resources getResources() {
        return getContext().getResources();
    }

    private void checkActivityContext(Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context has be instance of activity,check it，please");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // If the window is detached without an earlier dismiss(), the dialog is closed instead of
        // passing the call on.
        if (dismissed) {
            super.onDetachedFromWindow();
        } else {
            dismissIfActive();
        }
    }

    private void dismissIfActive() {
        if (isActivityAlive()) {
            // Calls Dialog.dismiss, not this class's dismiss, so the dismissed flag keeps its
            // value.
            super.dismiss();
        }
    }

    public void show() {
        dismissed = false;
        if (isActivityAlive()) {
            super.show();
        }
    }

    private boolean isActivityAlive() {
        return !activity.isFinishing();
    }

    public void dismiss() {
        dismissed = true;
        dismissIfActive();
    }

    protected void onWindowReady(Context context, Window window) {
    }

}
