/*
 * Builds a video detail page from stacked layers in a FrameLayout, choosing which providers to add
 * from the page's refer source, and shows an optional developer debug label. Download-type sources
 * get the main content and a small bottom-right corner view, and the upload-album source gets the
 * main content alone. Every other source stacks main content, comment panel, a bottom-right view,
 * a full-size overlay and, in developer mode, the debug label. bindDebugInfo fills DebugState from
 * the video and preload speed, and tapping the label switches between speed alone and group id
 * plus speed.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.mediaplayer.preload.PreloadFacade;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentViewProvider;
import com.uc.vmlite.ui.ugc.videodetail.content.view.InteractionViewProvider;
import com.uc.vmlite.utils.DensityUtils;

public class VideoContentView extends FrameLayout {
    private TextView debugTextView;
    private DebugState debugState = new DebugState();

    public VideoContentView(Context context) {
        super(context);
    }

    /**
     * Children are added in order, so later ones draw on top. rightTopView sits at the
     * bottom-right with 12/30 dp margins, rightBottomView fills the whole frame above the panel,
     * and middleView is used only for download sources.
     */
    public void setupContent(InteractionViewProvider topMaskView, InteractionViewProvider rightTopView, InteractionViewProvider rightBottomView, ContentViewProvider contentViewProvider, InteractionViewProvider middleView) {
        String videoSource = ReferStore.getRefer(getContext());
        if (isDownloadSource(videoSource)) {
            addMainContent(topMaskView);
            addCornerView(middleView);
        } else if (isUploadSource(videoSource)) {
            addMainContent(topMaskView);
        } else {
            addMainContent(topMaskView);
            addPanel(contentViewProvider);
            addBottomRightView(rightTopView);
            addFullView(rightBottomView);
            addDebugView();
        }
    }

    /**
     * Exact, case-sensitive matches; a null refer falls through to the default layout.
     */
    private boolean isDownloadSource(String videoSource) {
        return TextUtils.equals(videoSource, "whatsapp_status") ||
                TextUtils.equals(videoSource, "whatsapp_status_list") ||
                TextUtils.equals(videoSource, "download_manager") ||
                TextUtils.equals(videoSource, "offline_video") ||
                TextUtils.equals(videoSource, "UGCVideoFloatBall");
    }

    private boolean isUploadSource(String videoSource) {
        return TextUtils.equals(videoSource, "upload_album_video");
    }

    public void bindDebugInfo(UGCVideo ugcVideo) {
        // Does nothing until addDebugView has attached the label, which happens only for the
        // default layout in developer mode. A null video keeps the previous text, and an empty
        // groupId hides the label. The current expanded choice is kept, so rebinding refreshes the
        // text without toggling it.
        if (debugTextView != null && debugTextView.getParent() != null) {
            if (ugcVideo != null) {
                debugState.preloadSpeed = PreloadFacade.getSpeedText();
                debugState.infoText = ugcVideo.groupId;
                debugTextView.setVisibility(TextUtils.isEmpty(ugcVideo.groupId) ? View.GONE : View.VISIBLE);
                if (debugState.expanded) {
                    showDebugDetail();
                } else {
                    showSpeedOnly();
                }
            }
        }
    }

    private void addMainContent(InteractionViewProvider middleView) {
        // Added first and full size, so it is the bottom layer for every source.
        addView(middleView.getInteractionView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void addPanel(ContentViewProvider commentView) {
        addView(commentView.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void addBottomRightView(InteractionViewProvider rightView) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        lp.rightMargin = DensityUtils.dpToPx(getContext(), 12);
        lp.bottomMargin = DensityUtils.dpToPx(getContext(), 30);
        addView(rightView.getInteractionView(), lp);
    }

    private void addFullView(InteractionViewProvider rightView) {
        addView(rightView.getInteractionView(), LayoutParams
                .MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void addCornerView(InteractionViewProvider middleView) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        lp.rightMargin = DensityUtils.dpToPx(getContext(), 10);
        lp.bottomMargin = DensityUtils.dpToPx(getContext(), 24);
        addView(middleView.getInteractionView(), lp);
    }

    private void addDebugView() {
        if (AppConfig.developerMode) {
            addView(getDebugTextView(), getDebugTextViewLP());
        }
    }

    /**
     * Created once and reused; it starts as GONE and becomes visible only when bindDebugInfo sees
     * a non-empty groupId.
     */
    private TextView getDebugTextView() {
        if (debugTextView == null) {
            debugTextView = new TextView(getContext());
            debugTextView.setBackgroundColor(getContext().getResources().getColor(R.color.app_black_10_p));
            debugTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            debugTextView.setTextColor(Color.WHITE);
            debugTextView.setTypeface(Typeface.DEFAULT_BOLD);
            debugTextView.setVisibility(GONE);
            debugTextView.setPadding(DensityUtils.dpToPxByDensity(16), DensityUtils.dpToPxByDensity(8),
                    DensityUtils.dpToPxByDensity(16), DensityUtils.dpToPxByDensity(8));
            debugTextView.setOnClickListener(this::onDebugTextClick);
        }
        return debugTextView;
    }

    private void onDebugTextClick(View v) {
        toggleDebugInfo();
    }

    /**
     * Both texts are built only from DebugState, so they show values from the last bindDebugInfo.
     * With infoText "g1" and preloadSpeed "S", expanded reads "g1 | preload speed:S" and collapsed
     * reads "S +".
     */
    private void toggleDebugInfo() {
        if (!debugState.expanded) {
            showDebugDetail();
            debugState.expanded = true;
        } else {
            showSpeedOnly();
            debugState.expanded = false;
        }
    }

    private void showDebugDetail() {
        String infoText = debugState.infoText + " | preload speed:" + debugState.preloadSpeed;
        debugTextView.setText(infoText);
    }

    private void showSpeedOnly() {
        String infoText = debugState.preloadSpeed + " +";
        debugTextView.setText(infoText);
    }

    private LayoutParams getDebugTextViewLP() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dpToPx(getContext(), 44);
        lp.gravity = Gravity.END;
        return lp;
    }

    /**
     * Lives as long as the view, so the expanded choice carries over when a new video is bound.
     */
    class DebugState {
        private boolean expanded;
        private String infoText;
        private String preloadSpeed;
    }
}
