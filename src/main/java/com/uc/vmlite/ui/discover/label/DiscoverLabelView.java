/*
 * A FrameLayout that inflates the discover banner layout into itself and shows hashtag strings as
 * chips in a TagFlowLayout. setData keeps the list and builds a new TrendingTagAdapter from it. A
 * chip click maps its position back into that same list and forwards the position and text to the
 * registered OnTagClickListener.
 */
package com.uc.vmlite.ui.discover.label;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uc.base.net.model.HashTagTrending;
import com.uc.vmlite.R;
import com.uc.vmlite.widgets.flexbox.TagFlowLayout;

import java.util.List;

public class DiscoverLabelView extends FrameLayout {
    private Context context;
    private TagFlowLayout tagLayout;
    private OnTagClickListener clickListener;
    private List<String> tags;

    public DiscoverLabelView(Context context) {
        super(context);
        this.context = context;
        // Inflation must run before initTagLayout, because the TagFlowLayout is looked up among
        // the inflated children.
        inflateLayout();
        initTagLayout();
    }

    private void initTagLayout() {
        tagLayout = findViewById(R.id.discover_trending_layout);
        tagLayout.setOnTagClickListener(this::onTagItemClick);
    }

    /**
     * The item object t is ignored, and the text is read from tags by position. These match
     * because the adapter was built from the same list.
     */
    private void onTagItemClick(ViewGroup parent, View view, Object t, int position) {
        if (clickListener != null) {
            clickListener.onTagClicked(position, tags.get(position));
        }
    }

    public List<String> getData() {
        return tags;
    }

    public void setData(HashTagTrending tagTrending) {
        // The list reference is kept, so getData returns the same instance the adapter displays.
        tags = tagTrending.trendings;
        TrendingTagAdapter adapter = new TrendingTagAdapter(context, tags);
        tagLayout.setAdapter(adapter);
    }

    private void inflateLayout() {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_discover_banner, this);
    }

    public void setTagClickListener(OnTagClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Package-private, so only classes in this package, such as DiscoverLabelPresenter, can
     * implement it.
     */
    interface OnTagClickListener {
        void onTagClicked(int position, String tag);
    }
}
