/*
 * Shows the emoji panel as a full-screen overlay added to the hosting Activity's decor view. A
 * seven-column grid is docked at the bottom, above a divider line and a delete bar that sit just
 * over the navigation bar. showEmojis attaches the overlay on first use and replaces the adapter's
 * items; attaching builds the grid, lays out the children, adds the overlay to the decor view and
 * reports onShow, while dismiss removes it and reports onDismiss. The grid and child views are
 * built once and reused on later attachments. The context must be an Activity.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceUtils;

import java.util.Collections;
import java.util.List;

public class EmojiView extends FrameLayout implements Observer {
    private GridView gridView;
    private EmojiAdapter adapter;
    private Listener listener;
    private ImageView[] buttons = new ImageView[2];

    public EmojiView(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onChanged(Object o) {
        // The unchecked cast assumes the observed data is a list of code strings.
        List<String> emojis = (List<String>) o;
        showEmojis(emojis);
    }

    public void showEmojis(List<String> emojis) {
        // A null or empty list leaves the panel as it is, neither attaching it nor clearing the
        // grid.
        if (emojis == null || emojis.isEmpty()) return;
        attachToWindow();
        adapter.setItems(emojis);
    }

    private void attachToWindow() {
        if (getParent() != null) return;
        // initGrid must come before buildLayout, which adds gridView as a child. onShow fires only
        // on a call that actually adds the view.
        initGrid();
        buildLayout();
        addToDecor();
        listener.onShow();
    }

    private void addToDecor() {
        ((FrameLayout) (((Activity) getContext()).getWindow().getDecorView())).addView(this,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void dismiss() {
        if (getParent() == null) return;
        ((FrameLayout) (((Activity) getContext()).getWindow().getDecorView())).removeView(this);
        listener.onDismiss();
    }

    public void updateHeight() {
        // gridView exists only after the first attachToWindow, so this must not run before the
        // panel has been shown once.
        final LayoutParams params = (LayoutParams) gridView.getLayoutParams();
        int newHeight = (int) (EmojiHelper.getSoftKeyboardHeight() - getResources().getDimension(R.dimen.general_size_32dp));
        // The layout params are reassigned only when the height really changes, which avoids a
        // relayout when the keyboard height is the same.
        if (newHeight != params.height) {
            params.height = newHeight;
            gridView.setLayoutParams(params);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int y = (int) event.getY();
            // Example: screen height 1920, keyboard 800, offset 100 and 12 dp at 36 give a limit
            // of 984. A press at y 500 dismisses and is consumed, while one at y 1200 goes on to
            // the grid or the delete bar.
            if (y > 0 && y < (DeviceUtils.getScreenHeight(this.getContext()) - EmojiHelper.getSoftKeyboardHeight() - listener.getOffset() - DensityUtils.dpToPx(getContext(), 12))) {
                dismiss();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void initGrid() {
        // Both are created together and kept across dismiss, so reattaching reuses the same grid
        // and adapter.
        if (gridView == null || adapter == null) {
            final int gridPadding = DensityUtils.dpToPx(getContext(), 16);
            final int gridSpacing = DensityUtils.dpToPx(getContext(), 8);

            gridView = new GridView(getContext());
            gridView.setScrollContainer(false);
            gridView.setSelector(android.R.color.transparent);
            gridView.setBackgroundColor(Color.WHITE);

            gridView.setNumColumns(7);
            gridView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
            gridView.setClipToPadding(false);

            gridView.setHorizontalSpacing(gridSpacing);
            gridView.setVerticalSpacing(gridSpacing);
            gridView.setVerticalScrollBarEnabled(false);
            // Starts empty; showEmojis supplies the real items right after attachment.
            adapter = new EmojiAdapter(getContext(), Collections.<String>emptyList());
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        String key = adapter.getEmojiAt(position);
                        listener.onEmojiSelected(position, key);
                    }
                }
            });
        }
    }

    private void buildLayout() {
        // Children stay after the view is removed from the decor view, so a second attachment
        // keeps the existing layout.
        if (getChildCount() > 0) return;

        LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (EmojiHelper.getSoftKeyboardHeight() - getResources().getDimension(R.dimen.general_size_32dp)));
        gridParams.gravity = Gravity.BOTTOM;
        gridParams.bottomMargin = (int) getResources().getDimension(R.dimen.general_size_32dp) + EmojiHelper.getNavigationBarHeight((Activity) getContext());
        addView(gridView, gridParams);

        View lineView = new View(getContext());
        lineView.setBackgroundColor(Color.parseColor("#F3F2F2"));
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.general_divider_line_height));
        lineParams.gravity = Gravity.BOTTOM;
        // Example: with 32 dp at 96 and a line height of 3, the line sits 93 above the navigation
        // bar, so its top at 96 meets the grid's bottom margin exactly.
        lineParams.bottomMargin = (int) (getResources().getDimension(R.dimen.general_size_32dp) - getResources().getDimension(R.dimen.general_divider_line_height))
                + EmojiHelper.getNavigationBarHeight((Activity) getContext());
        addView(lineView, lineParams);

        FrameLayout deleteLayout = new FrameLayout(getContext());
        deleteLayout.setBackgroundColor(Color.WHITE);
        ImageView deleteView = new ImageView(getContext());
        deleteView.setImageResource(R.drawable.emoji_delete);
        deleteView.setBackgroundDrawable(getResources().getDrawable(R.drawable.emoji_bg_selector));
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        LayoutParams deleteParams = new LayoutParams((int) getResources().getDimension(R.dimen.general_size_32dp), LayoutParams.MATCH_PARENT);
        deleteParams.rightMargin = (int) getResources().getDimension(R.dimen.general_size_6dp);
        deleteParams.gravity = Gravity.RIGHT;
        deleteLayout.addView(deleteView, deleteParams);
        // The delete bar takes the remaining 93 of that 96 strip, from the navigation bar up to
        // the line.
        LayoutParams deleteRootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (getResources().getDimension(R.dimen.general_size_32dp) - getResources().getDimension(R.dimen.general_divider_line_height)));
        deleteRootParams.gravity = Gravity.BOTTOM;
        deleteRootParams.bottomMargin = EmojiHelper.getNavigationBarHeight((Activity) getContext());
        addView(deleteLayout, deleteRootParams);
    }

    public interface Listener {
        void onEmojiSelected(int pos, String key);

        void onDismiss();

        void onShow();

        void onDelete();

        int getOffset();
    }
}
