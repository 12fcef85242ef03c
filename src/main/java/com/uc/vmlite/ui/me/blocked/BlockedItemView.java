/*
 * Draws one row of the blocked-users list: an avatar, a gender icon, a name, and a block or
 * unblock button. The adapter inflates the row once and calls bind each time the row is reused.
 * bind fills the widgets and wires the click handlers. Those handlers flip the user's blocked flag
 * and then tell a BlockedItemListener. The avatar loads asynchronously through ImageLoaderManager.
 * The URL each bind requests is stored as the avatar's tag, so a late callback from an earlier
 * bind cannot overwrite the current image.
 */
package com.uc.vmlite.ui.me.blocked;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageLoaderManager;

public class BlockedItemView extends LinearLayout {

    private ImageView avatarView;
    private ImageView genderView;
    private TextView nameView;
    private TextView blockView;
    private TextView unblockView;

    /**
     * Avatar size in pixels, passed to the resize call so the server image matches the 24dp slot;
     * at density 2.0 both values become 48.
     */
    private int avatarWidth;
    private int avatarHeight;

    public BlockedItemView(Context context) {
        this(context, null);
    }

    public BlockedItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        // Inflates into this layout itself, so all findViewById calls below search this row.
        inflate(getContext(), R.layout.blocked_item_view, this);
        avatarView = (ImageView) findViewById(R.id.iv_user_cover);
        genderView = (ImageView) findViewById(R.id.iv_user_gender);
        nameView = (TextView) findViewById(R.id.tv_host_user_name);
        blockView = (TextView) findViewById(R.id.tv_user_block);
        unblockView = (TextView) findViewById(R.id.tv_user_unblock);

        avatarWidth = DensityUtils.dpToPx(getContext(), 24F);
        avatarHeight = avatarWidth;
    }

    /**
     * A null user binds nothing, so the row keeps whatever content and listeners its previous bind
     * set. position is captured in the click handlers and reported back unchanged.
     */
    public void bind(final UGCUserDetail user, final int position, DisplayImageOptions options, final BlockedItemListener listener) {
        if (user != null) {
            try {
                String avatarPath = ImageLoaderManager.resizeUrl(user.mUserAvatar, avatarWidth, avatarHeight);
                // The tag is the key the loading callbacks compare against. Setting it before
                // loading means a recycled row drops results for the URL it showed earlier.
                avatarView.setTag(avatarPath);
                if (TextUtils.isEmpty(avatarPath)) {
                    avatarView.setImageResource(R.drawable.default_avatar);
                } else {
                    ImageLoaderManager.getInstance().loadImageDirect(avatarPath, options, imageLoadingListener);
                }
            } catch (OutOfMemoryError | Exception imageError) {
                // Ignore
            }

            // Every user not reported as male gets the female icon.
            if (user.isMale()) {
                genderView.setImageResource(R.drawable.author_gender_male);
            } else {
                genderView.setImageResource(R.drawable.author_gender_female);
            }

            nameView.setText(user.mUserName);

            // Exactly one of the two buttons is visible, chosen by the user's current blocked
            // flag.
            if (user.mBlocked) {
                blockView.setVisibility(GONE);
                unblockView.setVisibility(VISIBLE);
            } else {
                blockView.setVisibility(VISIBLE);
                unblockView.setVisibility(GONE);
            }

            // Tapping the action zone flips mBlocked on the shared user object before calling the
            // listener, so the listener already sees the new state. This handler does not swap the
            // buttons itself; the owner has to redraw the row, for example through the adapter's
            // updateItem.
            findViewById(R.id.action_zone).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user.mBlocked) {
                        user.mBlocked = false;
                        if (listener != null) {
                            listener.onUnblock(user, position);
                        }
                    } else {
                        user.mBlocked = true;
                        if (listener != null) {
                            listener.onBlock(user, position);
                        }
                    }
                }
            });

            // A tap anywhere else on the row opens the user through onItemClick; the listener may
            // be null, in which case taps do nothing.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(user);
                    }
                }
            });
        }
    }

    /**
     * A single listener is shared by every load this row starts, so the tag check is the only
     * thing that tells which load a callback belongs to.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Shows the placeholder as soon as any load begins, without checking the tag.
            avatarView.setImageResource(R.drawable.default_avatar);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Falls back to the placeholder only if the failed URI is still the one this row is
            // waiting for.
            if (imageUri != null && imageUri.equals(avatarView.getTag())) {
                avatarView.setImageResource(R.drawable.default_avatar);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Recycled or missing bitmaps are ignored, and a bitmap for an outdated URI is
            // discarded.
            if (loadedImage != null && !loadedImage.isRecycled()) {
                if (imageUri != null && imageUri.equals(avatarView.getTag())) {
                    avatarView.setImageBitmap(loadedImage);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // Do nothing
        }
    };
}
