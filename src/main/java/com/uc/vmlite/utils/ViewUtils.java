/*
 * Small static helpers for views. They grow a view's touch area through its parent's
 * TouchDelegate, and they set visibility, text or click listeners on children, tolerating null
 * views. The click wrappers apply a short touch block before running the listener. The block swaps
 * in a touch listener that consumes every event, then removes it after a delay posted on the view
 * itself.
 */
package com.uc.vmlite.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elverix.base.app.AppContext;
import com.elverix.base.log.Logger;

public class ViewUtils {

    public static void expandTouchArea(final View view, final int expand) {
        // Deferred through AppContext.post, so the hit rect is read when the task runs rather than
        // at call time.
        AppContext.post(() -> applyTouchDelegate(view, expand));
    }

    private static void applyTouchDelegate(View view, int expand) {
        Rect bounds = new Rect();
        view.setEnabled(true);
        // The hit rect is in the parent's coordinates, which is what the parent's TouchDelegate
        // expects.
        view.getHitRect(bounds);

        int o = -expand;
        // A negative inset grows the rect on every side; for example, hit rect (10, 10, 50, 50)
        // with expand 20 becomes (-10, -10, 70, 70).
        bounds.inset(o, o);
        TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

        // A parent holds only one TouchDelegate, so expanding a second child of the same parent
        // replaces the first child's delegate.
        if (view.getParent() instanceof View) {
            ((View) view.getParent()).setTouchDelegate(touchDelegate);
        }
    }

    public static View inflateView(ViewGroup parent, int layoutRes) {
        // attachToRoot is false: the parent supplies layout params, but the caller adds the view.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    public static void setIconFont(TextView textView) {
        if (textView != null) {
            // Loads the typeface from the iconfont.ttf asset on every call.
            Typeface typeface = Typeface.createFromAsset(textView.getResources().getAssets(), "iconfont.ttf");
            textView.setTypeface(typeface);
        }
    }

    public static void setChildVisibility(View parent, int childId, int visibility) {
        if (parent != null) {
            setVisibility(parent.findViewById(childId), visibility);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setClickListenerById(View parent, int id, View.OnClickListener listener) {
        if (parent == null || listener == null) {
            return;
        }
        View view = parent.findViewById(id);
        if (view != null) {
            // The wrapper blocks touches on the view for 800 ms before calling the listener, so
            // taps that arrive during that window are eaten.
            view.setOnClickListener(v -> invokeClick(listener, v));
        }
    }

    private static void invokeClick(View.OnClickListener listener, View v) {
        blockTouchesBriefly(v);
        listener.onClick(v);
    }

    public static void showToast(String msg) {
        Logger.logDebug("ViewUtils.toast", msg);
        ToastUtils.showShort(msg);
    }

    public static void ignore(String msg) {

    }

    public static void setDebouncedClickListener(View view, View.OnClickListener listener) {
        if (view == null || listener == null) {
            return;
        }

        // Same wrapping as setClickListenerById, applied to a view the caller already holds.
        view.setOnClickListener(v -> invokeDebouncedClick(listener, v));
    }

    private static void invokeDebouncedClick(View.OnClickListener listener, View v) {
        blockTouchesBriefly(v);
        listener.onClick(v);
    }

    private static final long DEFAULT_DEBOUNCE_INTERVAL_MS = 800L;

    public static void blockTouchesBriefly(View view) {
        blockTouches(view, DEFAULT_DEBOUNCE_INTERVAL_MS);
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void blockTouches(View view, long durationMs) {
        // Replaces any touch listener the view had; clearTouchBlock later sets it to null rather
        // than restoring the old one.
        view.setOnTouchListener((v, event) -> consumeTouch(v, event));

        // With the 800 ms from blockTouchesBriefly, touches are eaten for 0.8 s after a click.
        view.postDelayed(() -> clearTouchBlock(view), durationMs);
    }

    private static boolean consumeTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so it never reaches onTouchEvent and no click fires.
        return true;
    }

    private static void clearTouchBlock(View v) {
        v.setOnTouchListener(null);
    }

    public static void setTextById(View parent, int id, String text) {
        if (parent != null) {
            setText2(parent.findViewById(id), text);
        }
    }

    public static void setText2(View target, String text) {
        // Targets that are not a TextView, null included, are ignored.
        if (target instanceof TextView) {
            ((TextView) target).setText(text);
        }
    }
}
