/*
 * Shows a horizontal follow prompt with the other user's avatar, a follow button and a hide
 * button, and routes both taps to a ChatFollowGuideCallback.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.ImageLoaderManager;

public class FollowGuideView extends LinearLayout {

    public FollowGuideView(Context context) {
        // Every constructor chains to the three-argument one, so the layout is inflated once
        // whichever constructor is used.
        this(context, null);
    }

    public FollowGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.follow_guide_layout, this);
    }

    public void bind(final String avator, final String uid, final ChatFollowGuideCallback callback) {
        // An empty avatar address skips loading, leaving the image view as it was.
        if (!TextUtils.isEmpty(avator)) {
            ImageLoaderManager.getInstance().displayImageDirect(avator,
                    (ImageView) findViewById(R.id.iv_follow_guide_avator), ImageLoaderManager.createDefaultOptions());
        }

        // Each bind replaces both click listeners, so taps report the uid and callback from the
        // latest call; a null callback makes them do nothing.
        findViewById(R.id.follow_guide_follow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onFollowClick(uid);
                }
            }
        });

        findViewById(R.id.follow_guide_hide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onFollowGuideDismissed();
                }
            }
        });
    }
}
