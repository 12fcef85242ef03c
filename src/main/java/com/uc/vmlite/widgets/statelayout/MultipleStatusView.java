/*
 * Keeps one child visible at a time: a content container plus loading, empty and error views that
 * are inflated lazily and added as further children of this FrameLayout. Each show method first
 * builds its view if it has none, reports a new empty, error or content view to the listener, then
 * calls showOnly, which sets every other child to GONE. The content container is attached either
 * in onFinishInflate, taking over the children declared in XML, or on the first showContent. The
 * listener should be set before the first show call, because each creation callback fires only
 * once.
 */
package com.uc.vmlite.widgets.statelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.widgets.statelayout.holders.ContentStateHolder;

/**
 * Shows one of four states of a page: loading, empty, error or the content. The content is the
 * view's children from the layout, or the msv_contentView layout; the other states come from the
 * msv_loadingView, msv_emptyView and msv_errorView layouts, or the app's default ones. Each state's
 * view is built the first time it is shown, and the listener then gets it to fill in texts and
 * retry buttons.
 */
public class MultipleStatusView extends FrameLayout {

    /** Callbacks under either name; implement the ones needed. */
    public interface OnMultipleStatusListener {
        /**
         * Each ...Created method forwards to its short-named twin, so overriding either name
         * works; overriding both means the short one is not called unless the override calls it.
         */
        default void onEmptyViewCreated(View emptyView) {
            onEmpty(emptyView);
        }

        default void onErrorViewCreated(View errorView) {
            onError(errorView);
        }

        default void onContentViewCreated(View contentView) {
            onContent(contentView);
        }

        default void onEmpty(View emptyView) {
        }

        default void onError(View errorView) {
        }

        default void onContent(View contentView) {
        }
    }

    /**
     * Layout ids read once in the constructor; the three state layouts fall back to app defaults,
     * while contentLayout stays 0 when the attribute is absent.
     */
    private final int emptyLayout;
    private final int errorLayout;
    private final int loadingLayout;
    private final int contentLayout;
    /**
     * The holder's contentView is a plain FrameLayout wrapper, so XML children and the
     * msv_contentView layout share one parent that can be shown or hidden as a unit.
     */
    private final ContentStateHolder contentHolder = new ContentStateHolder();
    private View emptyView;
    private View errorView;
    private View loadingView;
    /**
     * Separate from contentView being attached: the wrapper may already be a child after
     * inflation, yet the content layout and the listener callback still wait for the first
     * showContent.
     */
    private boolean contentCreated;
    private OnMultipleStatusListener listener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed on, so a theme style can supply the msv_ layouts; the TypedArray
        // is recycled right after the four reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultipleStatusView, defStyleAttr, 0);
        emptyLayout = a.getResourceId(R.styleable.MultipleStatusView_msv_emptyView, R.layout.ugc_video_list_empty);
        errorLayout = a.getResourceId(R.styleable.MultipleStatusView_msv_errorView, R.layout.default_error_layout);
        loadingLayout = a.getResourceId(R.styleable.MultipleStatusView_msv_loadingView, R.layout.default_loading_layout);
        contentLayout = a.getResourceId(R.styleable.MultipleStatusView_msv_contentView, 0);
        a.recycle();
        // Created here, not in onFinishInflate, so a view built in code, where onFinishInflate
        // never runs, still has a container for showContent.
        contentHolder.contentView = new FrameLayout(context);
    }

    /** The children from the layout become the content. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Always takes index 0, because each removal shifts the rest down; a counting loop would
        // skip every second child.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            contentHolder.contentView.addView(child);
        }
        // The wrapper becomes the only child at this point; state views added later stack above
        // it.
        addView(contentHolder.contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnMultipleStatusListener(OnMultipleStatusListener listener) {
        this.listener = listener;
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = inflateState(loadingLayout);
        }
        showOnly(loadingView);
    }

    public void showEmpty() {
        if (emptyView == null) {
            emptyView = inflateState(emptyLayout);
            if (listener != null) {
                listener.onEmptyViewCreated(emptyView);
            }
        }
        showOnly(emptyView);
    }

    public void showError() {
        if (errorView == null) {
            errorView = inflateState(errorLayout);
            if (listener != null) {
                listener.onErrorViewCreated(errorView);
            }
        }
        showOnly(errorView);
    }

    public void showContent() {
        if (!contentCreated) {
            contentCreated = true;
            // A parent check rather than the flag: after inflation the wrapper is already
            // attached, and adding it twice would throw.
            if (contentHolder.contentView.getParent() == null) {
                addView(contentHolder.contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            // Inflated with attachToRoot true, so the layout goes after any children moved in from
            // XML.
            if (contentLayout != 0) {
                LayoutInflater.from(getContext()).inflate(contentLayout, contentHolder.contentView, true);
            }
            if (listener != null) {
                listener.onContentViewCreated(contentHolder.contentView);
            }
        }
        showOnly(contentHolder.contentView);
    }

    private View inflateState(int layout) {
        // Passing this as root with attach false lets the layout's own layout_ params be built for
        // a FrameLayout before the explicit addView.
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        addView(view);
        return view;
    }

    /**
     * Walks every child, including any added from outside, so only the chosen view stays visible;
     * passing a view that is not a child hides all.
     */
    private void showOnly(View shown) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == shown ? VISIBLE : GONE);
        }
    }
}
