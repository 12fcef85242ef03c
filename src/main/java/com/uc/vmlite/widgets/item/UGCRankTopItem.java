/*
 * Shows one ranking entry below the top three: a rank text, a rounded author cover, a follow
 * button, a name and a likes count, on a list-item selector background. The constructor inflates
 * the layout, finds the child views and installs a click handler that passes the stored user and
 * position to the item click listener. While attached, the view listens on the default EventBus
 * for follow events about its user and updates the follow button and the user's Rs value. The
 * avatar loading listener accepts only results whose URI matches the cover's tag.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;
import com.uc.vmlite.widgets.round.FollowView;
import com.uc.vmlite.widgets.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UGCRankTopItem extends RelativeLayout {

    private TextView rankView;
    private RoundedImageView authorCover;
    private FollowView followView;
    private TextView nameView;
    private TextView likesView;

    private User user;
    private int position;
    private BaseRecyclerAdapter.OnItemClickListener<User> itemClickListener;
    private String followSource, followRef;

    public UGCRankTopItem(Context context) {
        this(context, null, 0);
    }

    public UGCRankTopItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCRankTopItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The selector goes on the row itself, so press feedback covers the whole item.
        setBackgroundResource(R.drawable.list_item_selector);
        inflate(context, R.layout.ugc_rank_top_list_item, this);
        initViews();
        // The avatar size is 48dp converted to pixels for the current density and is used for both
        // sides.
        avatarWidth = DensityUtils.dp2px(context, 48.0F);
        avatarHeight = avatarWidth;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a listener is set; user and position are read at click
                // time.
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(v, user, position);
                }
            }
        });
    }

    private void initViews() {
        rankView = (TextView) findViewById(R.id.tv_rank);
        authorCover = (RoundedImageView) findViewById(R.id.iv_author_cover);
        followView = (FollowView) findViewById(R.id.follow_view);
        nameView = (TextView) findViewById(R.id.tv_name);
        likesView = (TextView) findViewById(R.id.tv_likes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is paired with unregister on detach, so the bus holds this view only while it is in
        // a window and the same view is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 关注某个UP 回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCFollowEventMainThread(UGCFollowEvent event) {
        // Only events for the bound user's uid are handled; events for any other uid, or events
        // that arrive before a user is set, are dropped.
        if (event != null && user != null && event.mUesrId != null && event.mUesrId.equals(user.getUid())) {
            followView.bind(event.mUesrId, event.isFollowing(), followSource, followRef, "", "");
            // Rs becomes "1" when following and "0" otherwise. Unlike the top-three item, the
            // button colors are not changed here.
            user.setRs(event.isFollowing() ? "1" : "0");
        }
    }

    private int avatarWidth;
    private int avatarHeight;

    private ImageLoadingListener avatarLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Any load start shows the default avatar until the bitmap arrives.
            authorCover.setImageResource(R.drawable.default_avatar);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failure resets the cover only when the URI is still the one stored in the tag, so
            // a failed old request cannot replace a newer avatar.
            if (imageUri != null && imageUri.equals(authorCover.getTag())) {
                authorCover.setImageResource(R.drawable.default_avatar);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Null, recycled or stale bitmaps are skipped, because a recycled bitmap cannot be
            // drawn.
            if (loadedImage != null && !loadedImage.isRecycled() && imageUri != null && imageUri.equals(authorCover.getTag())) {
                authorCover.setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
}
