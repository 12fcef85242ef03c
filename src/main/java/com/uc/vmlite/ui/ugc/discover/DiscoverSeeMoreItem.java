/*
 * Inflates a fixed see-more layout and, when tapped, passes its stored position to an
 * OnSeeMoreClickListener.
 */
package com.uc.vmlite.ui.ugc.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.uc.vmlite.R;

public class DiscoverSeeMoreItem extends FrameLayout {
    private int position;
    private OnSeeMoreClickListener listener;

    public DiscoverSeeMoreItem(Context context) {
        this(context, null, 0);
    }

    public DiscoverSeeMoreItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverSeeMoreItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.ugc_dicover_seemore_list_item, this);
        // A tap does nothing while no listener is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSeeMoreClick(position);
                }
            }
        });
    }

    /**
     * Returns the position value this item reports on a tap.
     */
    public int getPosition() {
        return position;
    }

    public interface OnSeeMoreClickListener {
        void onSeeMoreClick(int position);
    }
}
