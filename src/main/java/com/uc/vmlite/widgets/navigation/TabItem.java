/*
 * A tab view built from an inflated layout that holds an icon and a title, whose selected states
 * change together. TabItemBuilder creates one from resource ids and applies only the ids that are
 * non-zero. It also stores an arbitrary tag on the view, which the navigation bar passes back on
 * selection.
 */
package com.uc.vmlite.widgets.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;

public class TabItem extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;


    public TabItem(Context context) {
        super(context);
        initView(context);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setImgResId(int imgResId) {
        iconView.setImageResource(imgResId);
    }

    public void setTvColorId(int tvColorId) {
        // A color state list lets the text color follow the selected state set by
        // setTabItemSelected.
        titleView.setTextColor(getResources().getColorStateList(tvColorId));
    }


    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setTextSize(int sizeId) {
        // getDimension already returns pixels, so the size is applied as PX to avoid scaling it
        // twice.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(sizeId));
    }

    /**
     * Every constructor calls this. The setters use iconView and titleView, which are only found
     * here after the layout is inflated into this view.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_nav_item, this);
        iconView = (ImageView) findViewById(R.id.nav_item_img);
        titleView = (TextView) findViewById(R.id.nav_item_tv);
    }

    /**
     * Selects the two child views rather than this layout, so selector drawables and color lists
     * on the icon and title switch.
     */
    public void setTabItemSelected(boolean isSeleced) {
        titleView.setSelected(isSeleced);
        iconView.setSelected(isSeleced);
    }

    public static class TabItemBuilder {
        private Context context;
        private int iconRes;
        private int colorRes;
        private int titleRes;
        private int textSizeRes;
        private Object tag;

        public TabItemBuilder(Context context) {
            this.context = context;
        }

        public TabItemBuilder setIcon(int iconRes) {
            this.iconRes = iconRes;

            return this;
        }

        public TabItemBuilder setTextColor(int colorRes) {
            this.colorRes = colorRes;

            return this;
        }

        public TabItemBuilder setTabId(Object tag) {
            this.tag = tag;

            return this;
        }

        public TabItem build() {
            TabItem tabItem = new TabItem(context);

            // Zero means a resource was not set, so its setter is skipped and the inflated
            // layout's value stays.
            if (iconRes != 0) {
                tabItem.setImgResId(iconRes);
            }

            if (colorRes != 0) {
                tabItem.setTvColorId(colorRes);
            }

            if (titleRes != 0) {
                tabItem.setTitle(context.getString(titleRes));
            }

            if (textSizeRes != 0) {
                tabItem.setTextSize(textSizeRes);
            }

            // Set even when null; the navigation bar reads it back with getTag on click.
            tabItem.setTag(tag);

            return tabItem;
        }
    }
}
