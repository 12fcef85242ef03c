/*
 * Lays out one child view per TagAdapter item and keeps a set of selected positions in step with
 * the adapter. setAdapter registers this layout as the adapter's change listener and rebuilds.
 * Every later data change rebuilds again: it clears the children and the selection, then recreates
 * each tag from getView. A click on a clickable tag goes to the OnTagClickListener. The selection
 * is then re-read from adapter.isSelected, and the adapter receives the per-tag and total-count
 * callbacks.
 */
package com.uc.vmlite.widgets.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.widgets.FlowLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * 基于 Flexbox 的标签流式布局。
 * 使用 TagAdapter 管理数据和视图创建，支持标签点击事件。
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.DataChangeListener {

    private TagAdapter adapter;
    private Set<Integer> selectedPositions = new HashSet<>();
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
        initView();
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setHorizontalSpacing(12);
        setVerticalSpacing(12);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.setChangeListener(this);
        }
        onAdapterChanged();
    }

    private void onAdapterChanged() {
        // A null adapter clears the tags and the selection without calling any adapter callbacks.
        if (adapter == null) {
            removeAllChildViews();
            selectedPositions.clear();
            return;
        }
        rebuildTags();
    }

    private void removeAllChildViews() {
        removeAllViews();
    }

    private void rebuildTags() {
        TagAdapter adapter = this.adapter;
        int oldCount = getChildCount();
        int newCount = 0;
        View recyclerView = null;
        int j = 0;

        if (oldCount > 0) {
            removeAllViews();
        }
        selectedPositions.clear();

        if (adapter != null) {
            // Every child was removed just above, so oldCount is 0 here. As a result recyclerView
            // stays null, getView always receives null, and the trailing removal loop runs zero
            // times.
            oldCount = getChildCount();
            newCount = adapter.getCount();

            for (int i = 0; i < newCount; i++) {
                Object data = adapter.getItem(i);
                if (j < oldCount) {
                    recyclerView = getChildAt(j);
                    j++;
                }

                View view = adapter.getView(this, recyclerView, i, data);
                // A view that already belongs to this layout is not added twice. A view with
                // another parent is detached first, because addView rejects a child that still has
                // a parent.
                if (view.getParent() != this) {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    addView(view);
                }

                setupClickListener(view, i);
                // The initial selection comes from the adapter's own isSelected answers. The total
                // is reported once after the loop; for example, 2 of 5 items selected gives
                // onTagSelected(2).
                if (adapter.isSelected(data, i)) {
                    selectedPositions.add(i);
                }
            }

            requestLayout();
            oldCount -= j;

            for (int i = 0; i < oldCount; i++) {
                removeViewAt(j);
            }

            this.adapter.onTagSelected(selectedPositions.size());
        } else {
            removeAllViews();
        }
    }

    private void setupClickListener(View view, int position) {
        // Tags for which isClickable returns false get no click listener at all.
        if (!adapter.isClickable(position)) return;
        view.setOnClickListener(v -> onTagClicked(position, view, v));
    }

    private void onTagClicked(int position, View anchorView, View clickedView) {
        if (onTagClickListener != null) {
            Object item = adapter.getItem(position);
            onTagClickListener.onTagClick(this, clickedView, item, position);

            // Selection is read only after the click listener has run, so whatever the listener
            // changed in the adapter is what gets recorded and reported. Without a click listener,
            // a tap changes nothing.
            if (adapter.isSelected(item, position)) {
                selectedPositions.add(position);
            } else {
                selectedPositions.remove(position);
            }
            adapter.onTagSelectionChanged(this, anchorView, position, adapter.isSelected(item, position));
            adapter.onTagSelected(selectedPositions.size());
        }
    }

    @Override
    public void onDataChanged() {
        rebuildTags();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public interface OnTagClickListener<T> {
        void onTagClick(ViewGroup parent, View view, T item, int position);
    }
}
