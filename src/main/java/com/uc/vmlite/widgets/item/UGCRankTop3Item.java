/*
 * Shows one entry of a top-three ranking: a rank image, a rounded author cover, a follow button, a
 * name and a likes count, inflated from its own layout into a RelativeLayout. Construction
 * inflates the layout, looks up the child views and builds three pressed/normal gradient
 * backgrounds. A click passes the stored user and position to the item click listener. While the
 * view is attached to a window it is registered on the default EventBus, so follow events for the
 * shown user's uid update the follow button, the user's Rs value and the button gradient.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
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

public class UGCRankTop3Item extends RelativeLayout {

    private ImageView rankImage;
    private RoundedImageView authorCover;
    private FollowView followView;
    private TextView nameView;
    private TextView likesView;

    private User user;
    private int position;
    private BaseRecyclerAdapter.OnItemClickListener<User> itemClickListener;
    private String followSource, followRef;

    private StateListDrawable goldBackground;
    private StateListDrawable silverBackground;
    private StateListDrawable bronzeBackground;

    public UGCRankTop3Item(Context context) {
        this(context, null, 0);
    }

    public UGCRankTop3Item(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCRankTop3Item(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before initViews, because initViews looks up children of the
        // inflated layout and calls methods on them.
        inflate(context, R.layout.ugc_rank_top3_list_item, this);
        initViews();
        // The avatar size is 64dp converted to pixels for the screen density, and it is kept
        // square by copying it into the height.
        avatarWidth = DensityUtils.dp2px(context, 64.0F);
        avatarHeight = avatarWidth;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a listener is set; user and position are read when the
                // click happens, so the latest stored values are reported.
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(v, user, position);
                }
            }
        });
    }

    private void initViews() {
        rankImage = (ImageView) findViewById(R.id.img_rank);
        authorCover = (RoundedImageView) findViewById(R.id.iv_author_cover);
        followView = (FollowView) findViewById(R.id.follow_view);
        nameView = (TextView) findViewById(R.id.tv_name);
        likesView = (TextView) findViewById(R.id.tv_likes);

        // Row 0 matches a view that is enabled and pressed, and row 1 matches any enabled view;
        // both rows are reused for all three state lists.
        int[][] stateBackgroundPress = new int[][]{new int[]{android.R.attr.state_enabled,
                android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled},};

        goldBackground = new StateListDrawable();
        silverBackground = new StateListDrawable();
        bronzeBackground = new StateListDrawable();
        float radius = getResources().getDimension(
                R.dimen.general_size_12dp);

        // The normal state is a left-to-right two-color gradient with the 12dp corner radius.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFFFCA833, 0xFFFFDB4F});
        drawable.setCornerRadius(radius);

        // The pressed state repeats the same two RGB colors with alpha 0xCC instead of 0xFF, so
        // the pressed background draws partly transparent.
        GradientDrawable pressDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xCCFCA833, 0xCCFFDB4F});
        pressDrawable.setCornerRadius(radius);
        // StateListDrawable uses the first state set that matches, so the pressed entry must be
        // added before the plain enabled one. In the other order a pressed view would match the
        // enabled entry and never show the pressed drawable.
        goldBackground.addState(stateBackgroundPress[0], pressDrawable);
        goldBackground.addState(stateBackgroundPress[1], drawable);

        // The second and third backgrounds repeat this pattern with their own color pairs, the
        // same radius and the same state order.
        GradientDrawable drawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFFBBB0A6, 0xFFEFECEA});
        drawable2.setCornerRadius(radius);

        GradientDrawable pressDrawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xCCBBB0A6, 0xCCEFECEA});
        pressDrawable2.setCornerRadius(radius);
        silverBackground.addState(stateBackgroundPress[0], pressDrawable2);
        silverBackground.addState(stateBackgroundPress[1], drawable2);

        GradientDrawable drawable3 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFFBE9979, 0xFFEDDBCC});
        drawable3.setCornerRadius(radius);

        GradientDrawable pressDrawable3 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xCCBE9979, 0xCCEDDBCC});
        pressDrawable3.setCornerRadius(radius);
        bronzeBackground.addState(stateBackgroundPress[0], pressDrawable3);
        bronzeBackground.addState(stateBackgroundPress[1], drawable3);

        followView.setIconImgRes(R.drawable.icon_follow_yellow);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here is paired with unregistering on detach, so the bus holds this view only
        // while it is in a window. Because the default bus rejects registering the same subscriber
        // twice, the two calls must stay balanced.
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
        // Events for other users, or events that arrive before a user is set, are ignored, so a
        // follow change for one uid updates only items showing that uid.
        if (event != null && user != null && event.mUesrId != null && event.mUesrId.equals(user.getUid())) {
            followView.bind(event.mUesrId, event.isFollowing(), followSource, followRef, "", "");
            // Rs becomes "1" when the event reports following and "0" otherwise, which keeps the
            // bound user in step with the button.
            user.setRs(event.isFollowing() ? "1" : "0");
            // When following, both ends of the button gradient use app_black_50_p; when not
            // following, the orange start/end pair is restored.
            if (event.isFollowing()) {
                followView.setGradientColors(R.color.app_black_50_p, R.color.app_black_50_p);
            } else {
                followView.setGradientColors(R.color.app_orange_start, R.color.app_orange_end);
            }
        }
    }

    private int avatarWidth;
    private int avatarHeight;

    /**
     * Results are matched by URI against the cover's tag, which is expected to hold the most
     * recently requested URI, so a late result for an older request cannot overwrite a newer
     * avatar.
     */
    private ImageLoadingListener avatarLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Every load start resets the cover to the default avatar, so the previous picture is
            // not shown while the new one loads.
            authorCover.setImageResource(R.drawable.default_avatar);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (imageUri != null && imageUri.equals(authorCover.getTag())) {
                authorCover.setImageResource(R.drawable.default_avatar);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A recycled bitmap can no longer be drawn, so it is skipped, along with null results
            // and stale URIs.
            if (loadedImage != null && !loadedImage.isRecycled() && imageUri != null && imageUri.equals(authorCover.getTag())) {
                authorCover.setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
}
