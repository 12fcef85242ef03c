/*
 * Shows short or long text toasts through one shared CustomToast whose layout is inflated from
 * toast_custom_layout, with the text placed in its title view. Each show call posts a task to the
 * main thread 100 ms later; that task builds the toast when needed, sets text and duration, then
 * shows it. Empty text and a resource id of 0 are ignored.
 */
package com.uc.vmlite.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.uc.base.task.MainThreadPoster;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.widgets.CustomToast;

public class ToastUtils {

    private static TextView toastTitle;

    private static CustomToast toast;

    /**
     * Package-visible entry point that rebuilds the toast and its title view on every call.
     */
    static void ensureToast() {
        createToast();
    }

    /**
     * toastTitle must come from the same inflated layout as the toast's view, so both static
     * fields are set together here.
     */
    private static void createToast() {
        toast = new CustomToast(AppContextProvider.getContext());
        //布局
        View toastRoot = View.inflate(AppContextProvider.getContext(), R.layout.toast_custom_layout, null);
        TextView desc = toastRoot.findViewById(R.id.title);
        toastTitle = desc;
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastRoot);
    }

    public static void showShort(String text) {
        if (!TextUtils.isEmpty(text)) {
            MainThreadPoster.postDelayed(new ToastTask(text), 100L);
        }
    }

    public static void showShortRes(int resId) {
        if (resId != 0) {
            showShort(AppContextProvider.getContext().getString(resId));
        }
    }

    /**
     * Show a long toast.
     *
     * @param text show content
     */
    public static void showLong(String text) {
        if (!TextUtils.isEmpty(text)) {
            MainThreadPoster.postDelayed(new ToastTask(text, Toast.LENGTH_LONG), 100L);
        }
    }

    public static void showLongRes(int resId) {
        if (resId != 0) {
            showLong(AppContextProvider.getContext().getString(resId));
        }
    }

    private static class ToastTask implements Runnable {

        private ToastTask(String text) {
            this.text = text;
        }

        private ToastTask(String text, int duration) {
            this.text = text;
            this.duration = duration;
        }

        private String text;
        private int duration;

        @Override
        public void run() {
            // From Android P on, the toast is rebuilt for every show instead of reused; before P
            // it is built once, on the first show.
            if (toast == null
                    || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                ensureToast();
            }
            toastTitle.setText(text);
            // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1. The one-argument constructor therefore
            // leaves duration at 0 and gets LENGTH_SHORT, while the LENGTH_LONG from showLong
            // passes the > 0 test.
            if (duration > 0) {
                toast.setDuration(duration);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }
}
