/*
 * Horizontal list row that inflates the hashtag create layout and, only when recording is
 * supported, shows the create button and reports a tap anywhere on the row as a create request.
 * All three constructors end in init, which also gives the row its RecyclerView height and top
 * margin.
 */
package com.uc.vmlite.ui.ugc.discover;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

public class HashTagCreateItem extends LinearLayout {
    private TextView createButton, txHashTag;
    private HashTagClickListener clickListener;
    private UGCVideoFeed hashTag;

    public HashTagCreateItem(Context context) {
        this(context, null);
    }

    public HashTagCreateItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HashTagCreateItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.discover_hashtag_create_item, this);
        createButton = (TextView) findViewById(R.id.hashtag_create);
        txHashTag = (TextView) findViewById(R.id.hashtag_tx);
        if (UgcFeedParser.isRecordSupported()) {
            createButton.setVisibility(View.VISIBLE);
            // The listener sits on the whole row rather than on the button, so the hashtag text is
            // tappable too; nothing happens while clickListener is null.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // For this row, position is always reported as 0 and specs as 3.
                        clickListener.onHashTagCreateClick(hashTag, 0, 3);
                    }
                }
            });
        } else {
            // Without record support no click listener is attached, so tapping the row does
            // nothing.
            createButton.setVisibility(View.GONE);
        }
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.general_size_20dp);
        RecyclerView.LayoutParams localLayoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, itemHeight);
        localLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.general_size_10dp);
        setLayoutParams(localLayoutParams);
    }
}
