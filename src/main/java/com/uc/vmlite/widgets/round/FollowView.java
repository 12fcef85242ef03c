/*
 * A follow toggle for another user: it draws its own rounded gradient background behind an icon
 * and label, and turns a click into a follow or unfollow request. bind stores the target user,
 * follow flag and analytics fields, and refreshState shows the matching icon and text, hiding the
 * view for the logged-in user's own id. A click while logged out registers the view on the default
 * EventBus and opens the login dialog; a matching login event then replays the click. Successful
 * requests rebind the view unless it has been detached, and post a UGCFollowEvent with 1 for
 * follow or 0 for unfollow.
 */
package com.uc.vmlite.widgets.round;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.uc.vmlite.R;
import com.uc.vmlite.blocklist.UserBlockManager;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.manager.DialogHelper;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.FollowRequest;
import com.uc.vmlite.m.request.UnfollowRequest;
import com.uc.vmlite.ui.ugc.follow.ActivityPriority;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.VideoPlayStatistics;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.widgets.GradientColorTextView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowView extends LinearLayout {

    private GradientColorTextView textView;
    private ImageView iconView;

    /**
     * True while the view is off the window; request callbacks check it before touching the view,
     * but still post their events.
     */
    private boolean detached;
    private boolean followed;
    private String userId, videoId;
    /**
     * Analytics fields passed through bind and logged with the follow and unfollow events.
     */
    private String scene, refer, abTag, zipper;
    /**
     * Created on the first unfollow click and reused; dismissed and dropped when the view
     * detaches.
     */
    private Dialog unfollowDialog;

    /**
     * Zero-based list position, logged one-based by reportSearchClick.
     */
    private int position;

    /**
     * Background gradient colours as resolved colour values; the text view keeps its own colours.
     */
    private int startColor = 0;
    private int endColor = 0;
    private Paint paint = null;
    private RectF bounds = null;
    private LinearGradient gradient = null;
    private float radiusX = 0;
    private float radiusY = 0;
    /**
     * Pixel width of the background outline, also the inset of bounds on every side.
     */
    private float strokeWidth = 3;
    /**
     * Optional extra listener told about every click before the follow logic runs.
     */
    private OnClickListener clickListener = null;


    public FollowView(Context context) {
        this(context, null);
    }

    public FollowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_follow, this);

        setWillNotDraw(false);
        radiusX = DeviceUtils.dpToPx(3, context);
        radiusY = DeviceUtils.dpToPx(3, context);
        // Radii of 3 dp and a 1 dp stroke, converted to pixels for this device's density.
        strokeWidth = DeviceUtils.dpToPx(1, context);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        // FILL_AND_STROKE paints the rounded rectangle solid with the gradient; setStrokeWidth and
        // setStrokeStyle switch to outline only.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        startColor = getResources().getColor(R.color.app_funni_orange);
        endColor = getResources().getColor(R.color.app_funni_orange);

        iconView = (ImageView) findViewById(R.id.follow_plus);
        textView = (GradientColorTextView) findViewById(R.id.follow_tv);
        textView.setActive(false);

        // Starts in the not-followed state; the analytics fields are still null here, so null is
        // what gets stored.
        bind("", false, scene, refer, abTag, zipper);

        setupClickListener();

        bounds = new RectF();
    }

    private void updateGradient() {
        int w = getMeasuredWidth();
        // Horizontal gradient from x 0 to the measured width; with REPEAT the pattern repeats past
        // that width.
        gradient = new LinearGradient(0, 0, w, 0, new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Insets the drawing rectangle by the stroke width so the outline stays inside the view: a
        // 1 dp stroke at 3x density is 3 px, so a 200 by 60 view gets bounds 3, 3, 197, 57.
        bounds.set(strokeWidth, strokeWidth, getMeasuredWidth() - strokeWidth, getMeasuredHeight() - strokeWidth);
        // Built here on the first layout and rebuilt whenever the layout changes, so the gradient
        // spans the current width.
        if (gradient == null || changed) {
            updateGradient();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bounds != null) {
            // Draws only the background shape; the icon and label are children, drawn after onDraw
            // by the layout.
            canvas.drawRoundRect(bounds, radiusX, radiusY, paint);
        }
    }

    public void setClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Radius in pixels, used by the next onDraw.
     */
    public void setRX(float ryy) {
        radiusX = ryy;
    }

    public void setRY(float ryy) {
        radiusY = ryy;
    }

    public void setStrokeWidth(float stroke) {
        // Switches to outline-only painting; bounds picks up the new inset at the next onLayout.
        paint.setStyle(Paint.Style.STROKE);
        strokeWidth = stroke;
        paint.setStrokeWidth(strokeWidth);
    }

    public void setFillStyle() {
        paint.setStyle(Paint.Style.FILL);
    }

    public void setStrokeStyle() {
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setIconImgRes(int drawableResid) {
        iconView.setImageResource(drawableResid);
    }

    public void setTextSize(int sizeDp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setText(int resId) {
        textView.setText(getResources().getString(resId));
    }

    public void setText(String str) {
        textView.setText(str);
    }

    public void setTextVisibility(int level) {
        textView.setVisibility(level);
    }

    public void setIconSize(int sp) {
        // Edits the icon's params in place; the value is applied as a pixel size for both width
        // and height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.width = sp;
        layoutParams.height = sp;
    }

    public void setIconVisibility(int level) {

        iconView.setVisibility(level);
    }

    public void setGradientColorRes(int startColorRes, int endColorRes) {
        // Resource ids are resolved to colours for the background gradient, while the text view is
        // given the raw ids.
        startColor = getResources().getColor(startColorRes);
        endColor = getResources().getColor(endColorRes);
        textView.setGradientColors(startColorRes, endColorRes);
        // Rebuilds the shader at the current measured width so the new colours show on the next
        // draw.
        updateGradient();
    }

    /**
     * Takes colour resource ids for the text only; the background keeps its colours.
     */
    public void setGradientColors(int startColor, int endColor) {
        textView.setGradientColors(startColor, endColor);
        updateGradient();
    }

    /**
     * Replaces every binding field, clears videoId, and redraws icon and label through
     * refreshState.
     */
    public void bind(String userId, boolean followed, String scene, String refer, String abTag, String zipper) {
        this.userId = userId;
        this.videoId = "";
        this.followed = followed;
        this.scene = scene;
        this.refer = refer;
        this.abTag = abTag;
        this.zipper = zipper;
        refreshState();
    }

    public void refreshState() {
        // The view hides itself when bound to the logged-in user's own id; a null userId keeps it
        // visible.
        if (userId != null && userId.equals(LoginHelper.getUid())) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        if (followed) {
            iconView.setImageResource(R.drawable.userinfo_followed);
            textView.setText(R.string.follow_following);
        } else {
            iconView.setImageResource(R.drawable.detail_author_follow);
            textView.setText(R.string.follow);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void reportSearchClick() {
        if ("UGCSearch".equals(refer)) {
            // Only logged when the view was bound with refer UGCSearch; position 0 is reported as
            // 1.
            Analytics.getInstance().logEvent(
                    "search_result_click",
                    "position", position + 1,
                    "region", 1);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the login-event subscription so a detached view is no longer called back.
        EventBus.getDefault().unregister(this);

        detached = true;
        if (unfollowDialog != null && unfollowDialog.isShowing())
            unfollowDialog.dismiss();

        // Cleared so the next unfollow click builds a new dialog for the current context.
        unfollowDialog = null;
    }

    // Repeats the follow click once the login started from this view has finished
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventMainThread(UserEvent event) {
        if (event != null) {
            // Acts only on logins started from a follow click, when the user is now logged in and
            // the event's user_id matches this view's userId.
            if ("follow".equals(event.getLoginFrom())) {
                Map<String, Object> param = event.getFromMap();
                if (LoginHelper.isLoggedIn()) {
                    if (userId != null && param != null && param.containsKey("user_id")) {
                        if (userId.equals(param.get("user_id"))) {
                            // Unregisters before replaying the click so later login events cannot
                            // trigger it again; performClick then takes the logged-in path.
                            EventBus.getDefault().unregister(this);
                            performClick();
                        }
                    }
                }
            }
        }
    }

    private void setupClickListener() {

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search analytics and the external listener run on every click, logged in or not.
                reportSearchClick();

                if (clickListener != null) {
                    clickListener.onClick(FollowView.this);
                }

                if (!LoginHelper.isLoggedIn()) {
                    HashMap<String, Object> params = new HashMap<>();
                    // The same user_id key is what onUserEventMainThread matches after login.
                    params.put("user_id", userId);
                    try {
                        // EventBus throws EventBusException when this view is already registered
                        // from an earlier logged-out click; it is caught so the login dialog still
                        // opens.
                        EventBus.getDefault().register(FollowView.this);
                    } catch (EventBusException ex) {
                        if (AppConfig.debugMode) {
                            ex.printStackTrace();
                        }
                    }
                    // Requires the view's context to be an Activity, as does the priority lookup
                    // in the follow branch.
                    LoginHelper.showLoginDialog((Activity) getContext(), params, null);
                } else {
                    // Clicks do nothing when no user is bound or the bound user is the logged-in
                    // one.
                    if (!TextUtils.isEmpty(userId)) {
                        if (!userId.equals(LoginHelper.getUid())) {
                            if (UserBlockManager.getInstance().isBlocked(userId)) {
                                Toast.makeText(getContext(), R.string.blocked_direct_tips, Toast.LENGTH_SHORT).show();
                            } else if (UserBlockManager.getInstance().isBeenBlocked(userId) && !followed) {
                                Toast.makeText(getContext(), R.string.blocked_operation_tips, Toast.LENGTH_SHORT).show();
                            } else {

                                if (followed) {
                                    Analytics.getInstance().logEvent("ugc_follow",
                                            "action", "start_unfollow",
                                            "uid", userId,
                                            "vid", videoId,
                                            "scene", scene,
                                            "refer", refer);
                                    // The dialog is built on the first unfollow click and kept;
                                    // later clicks show it again only when it is not already on
                                    // screen.
                                    if (unfollowDialog == null) {
                                        unfollowDialog = DialogHelper.createConfirmDialog(getContext(), getResources().getString(R.string.ugc_video_unfollow_tip), new DialogHelper.SingleClickListener() {
                                            @Override
                                            public void onConfirm() {
                                                UnfollowRequest.create(userId, new Callback2() {
                                                    @Override
                                                    public void onSuccess(Result result) {
                                                        // statusCode 1 marks success; any other result, and
                                                        // onError, leave the view unchanged.
                                                        if (result != null && result.statusCode == 1) {
                                                            if (!detached) {
                                                                // Rebinds as not followed and makes the view visible
                                                                // again.
                                                                bind(userId, false, scene, refer, abTag, zipper);
                                                                setVisibility(VISIBLE);
                                                            }
                                                            // Posted even after detach so other subscribers
                                                            // still learn of the change.
                                                            EventBus.getDefault().post(new UGCFollowEvent(userId, 0));
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Exception e) {

                                                    }
                                                }).execute();
                                            }
                                        });
                                    } else if (!unfollowDialog.isShowing()) {
                                        unfollowDialog.show();
                                    }
                                } else {
                                    Analytics.getInstance().logEvent("ugc_follow",
                                            "action", "start_follow",
                                            "uid", userId,
                                            "vid", videoId,
                                            "scene", scene,
                                            "refer", refer,
                                            "abtag", abTag,
                                            "zipper", zipper);

                                    // Priority and the play-detail way are extra values sent with
                                    // the follow request.
                                    int priority = ActivityPriority.resolvePriority(((Activity) getContext()).getApplication());

                                    FollowRequest.createSimple(userId, priority, VideoPlayStatistics.getPlayDetailWay(getContext()), new Callback2() {
                                        @Override
                                        public void onSuccess(Result result) {
                                            if (result != null && result.statusCode == 1) {
                                                if (!detached) {
                                                    // After a successful follow the view switches to the
                                                    // following state and then hides itself.
                                                    bind(userId, true, scene, refer, abTag, zipper);
                                                    setVisibility(GONE);
                                                }
                                                EventBus.getDefault().post(new UGCFollowEvent(userId, 1));
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                        }
                                    }).execute();
                                }
                            }
                        }
                    }
                }

            }
        });
    }
}
