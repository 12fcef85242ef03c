/*
 * Builds an emoji picker and shows it as a full-screen overlay added to the activity's decor view.
 * The overlay holds a seven-column grid of emoji keys, above a divider line and a bottom bar with
 * a delete button and two tab icons. Lists arrive through showEmojis, either called directly or
 * through onChanged as an Observer, and only a non-empty list replaces the grid data and opens the
 * overlay. Grid taps, delete, tab clicks, opening and closing are reported through EmojiCallback,
 * whose getInputHeight also shapes the area where a tap closes the picker. The state is 0 when
 * closed and set to 2 by show.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentStats;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.DensityUtils;

import java.util.Collections;
import java.util.List;

public class EmojiKeyboard implements Observer<List<String>> {
    private Activity activity;
    private FrameLayout container;
    private GridView gridView;
    private EmojiAdapter adapter;
    private EmojiCallback callback;
    /**
     * When state is 0, hide does nothing. EmojiPanel.setState can write any value here, which
     * decides whether a later hide takes effect.
     */
    private int state = 0;
    /**
     * Index matches the type passed to onPageChanged: 0 classic, 1 IPL.
     */
    private ImageView[] tabIcons = new ImageView[2];

    public EmojiKeyboard(Activity context, EmojiCallback callback) {
        this.activity = context;
        this.callback = callback;
        // The grid, its adapter and the container are each made once here. Every later show
        // refills the same container instead of creating new views.
        initViews();
        createContainer();
    }

    @Override
    public void onChanged(List<String> list) {
        showEmojis(list);
    }

    public void showEmojis(List<String> emojis) {
        // A null or empty list is ignored, and the current items and the open or closed state stay
        // as they are.
        if (null == emojis || emojis.isEmpty()) {
            return;
        }
        adapter.setItems(emojis);
        show();
    }

    void hide() {
        // A closed keyboard returns early, so onClose is not reported for it.
        if (state == 0) {
            return;
        }
        setType(0);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        decorView.removeView(container);
        if (null != callback) {
            callback.onClose();
        }
    }

    void setType(int type) {
        this.state = type;
    }

    int getType() {
        return state;
    }

    private void show() {
        // A parent means the overlay is already attached. Then nothing is rebuilt and onOpen is
        // not sent again, though the grid still shows the new items from setItems.
        if (container.getParent() == null) {
            setType(2);
            // The container is cleared and refilled on each open, so the margins pick up the
            // current soft_keyboard_height config value and navigation bar height.
            buildContainer();
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (null != callback) {
                callback.onOpen();
            }
        }
    }

    private void initViews() {
        int padding = DensityUtils.dpToPx(activity, 16);
        int verticalSpacing = DensityUtils.dpToPx(activity, 8);
        gridView = new GridView(activity);
        // A transparent grid selector leaves press feedback to the background selector that
        // EmojiAdapter gives each cell.
        gridView.setSelector(android.R.color.transparent);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setNumColumns(7);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setClipToPadding(false);
        gridView.setHorizontalSpacing(verticalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setVerticalScrollBarEnabled(false);
        adapter = new EmojiAdapter(activity, Collections.emptyList());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != callback) {
                    // The position is mapped to a key through the adapter's current list, so it
                    // matches whichever page was shown last.
                    String emojiKey = adapter.getEmojiKey(position);
                    callback.onEmojiSelected(position, emojiKey);
                }
            }
        });
    }

    private void createContainer() {
        container = new FrameLayout(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // A touch above the keyboard area dismisses the panel.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int y = (int) event.getY();
                    // The limit, in pixels, is the screen height minus the configured keyboard
                    // height, the input height and 12dp. For example, 1920 - 800 - 120 - 36 = 964,
                    // so a down event with y from 1 to 963 closes the picker. Touches lower down
                    // reach the grid and the bar.
                    if (y > 0 && y < DeviceUtils.getScreenHeight(activity)
                            - AppConfig.getConfigInt("soft_keyboard_height")
                            - callback.getInputHeight()
                            - DensityUtils.dpToPx(activity, 12)) {
                        hide();
                        // Returning true consumes the down event, so the views below the overlay
                        // never receive it.
                        return true;
                    }
                }
                return super.dispatchTouchEvent(event);
            }
        };
    }

    /**
     * Sets the grid height again from the current soft_keyboard_height. It casts the existing
     * layout params to FrameLayout params, so buildContainer must already have added gridView,
     * which the first show does.
     */
    void adjustHeight() {
        FrameLayout.LayoutParams gridParams = (FrameLayout.LayoutParams) gridView.getLayoutParams();
        gridParams.height = (int) (AppConfig.getConfigInt("soft_keyboard_height")
                - activity.getResources().getDimension(R.dimen.general_size_32dp));
        gridView.setLayoutParams(gridParams);
    }

    private void buildContainer() {
        container.removeAllViews();
        // From the bottom up come the navigation bar inset, then the bar (32dp minus the divider
        // height), then the divider, then the grid. The grid is the keyboard height minus 32dp
        // tall. For example, with keyboard 800, 32dp = 96 and nav 144, the grid is 704px tall and
        // starts 240px above the bottom.
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (AppConfig.getConfigInt("soft_keyboard_height")
                        - activity.getResources().getDimension(R.dimen.general_size_32dp)));
        gridParams.gravity = Gravity.BOTTOM;
        gridParams.bottomMargin = (int) activity.getResources().getDimension(R.dimen.general_size_32dp)
                + EmojiParser.getNavigationBarHeight(activity);
        container.addView(gridView, gridParams);

        View lineView = new View(activity);
        lineView.setBackgroundColor(Color.parseColor("#F3F2F2"));
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) activity.getResources().getDimension(R.dimen.general_divider_line_height));
        lineParams.gravity = Gravity.BOTTOM;
        lineParams.bottomMargin = (int) (activity.getResources().getDimension(R.dimen.general_size_32dp)
                - activity.getResources().getDimension(R.dimen.general_divider_line_height))
                + EmojiParser.getNavigationBarHeight(activity);
        container.addView(lineView, lineParams);

        FrameLayout emojiBar = new FrameLayout(activity);
        emojiBar.setBackgroundColor(Color.WHITE);
        ImageView deleteIconView = new ImageView(activity);
        deleteIconView.setImageResource(R.drawable.emoji_delete);
        deleteIconView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.emoji_bg_selector));
        deleteIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onDeleteKey();
                }
            }
        });
        FrameLayout.LayoutParams deleteIconParams = new FrameLayout.LayoutParams(
                (int) activity.getResources().getDimension(R.dimen.general_size_32dp),
                FrameLayout.LayoutParams.MATCH_PARENT);
        deleteIconParams.rightMargin = (int) activity.getResources().getDimension(R.dimen.general_size_6dp);
        deleteIconParams.gravity = Gravity.RIGHT;
        emojiBar.addView(deleteIconView, deleteIconParams);

        LinearLayout llTabLayout = new LinearLayout(activity);
        llTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView classicalEntrance = new ImageView(activity);
        classicalEntrance.setImageResource(R.drawable.classical_entrance);
        classicalEntrance.setBackgroundDrawable(activity.getResources()
                .getDrawable(R.drawable.emoji_entrance_selector));
        // Each build starts with the first tab marked as selected, whatever page was shown before.
        classicalEntrance.setSelected(true);
        classicalEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    // The callback is told first, then the click is counted and the highlight
                    // moves. The keyboard does not change the grid itself here, so new content
                    // comes only through a later showEmojis call.
                    callback.onPageChanged(0);
                }
                CommentStats.reportEntranceClassical();
                selectTab(0);
            }
        });
        llTabLayout.addView(classicalEntrance, DensityUtils.dpToPx(activity, 56),
                ViewGroup.LayoutParams.MATCH_PARENT);
        tabIcons[0] = classicalEntrance;
        ImageView iplEntrance = new ImageView(activity);
        iplEntrance.setImageResource(R.drawable.ipl_entrance);
        iplEntrance
                .setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.emoji_entrance_selector));
        iplEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onPageChanged(1);
                }
                CommentStats.reportEntranceIpl();
                selectTab(1);
            }
        });
        llTabLayout.addView(iplEntrance, DensityUtils.dpToPx(activity, 56), ViewGroup.LayoutParams.MATCH_PARENT);
        tabIcons[1] = iplEntrance;
        emojiBar.addView(llTabLayout, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams emojiBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (activity.getResources().getDimension(R.dimen.general_size_32dp)
                        - activity.getResources().getDimension(R.dimen.general_divider_line_height)));
        emojiBarParams.gravity = Gravity.BOTTOM;
        emojiBarParams.bottomMargin = EmojiParser.getNavigationBarHeight(activity);
        container.addView(emojiBar, emojiBarParams);
    }

    /**
     * Marks only the icon at selectedIndex as selected, and the selector background shows that
     * state.
     */
    private void selectTab(int selectedIndex) {
        for (int i = 0; i < tabIcons.length; i++) {
            boolean selected = i == selectedIndex;
            tabIcons[i].setSelected(selected);
        }
    }

    /**
     * getInputHeight is subtracted from pixel heights in the dismiss threshold, so it is in pixels.
     */
    public interface EmojiCallback {
        void onEmojiSelected(int position, String emojiKey);

        void onDeleteKey();

        void onOpen();

        void onClose();

        /**
         * type is 0 for the first tab and 1 for the second, the same values EmojiMap.keysForType
         * treats as pages.
         */
        void onPageChanged(int type);

        int getInputHeight();
    }

}
