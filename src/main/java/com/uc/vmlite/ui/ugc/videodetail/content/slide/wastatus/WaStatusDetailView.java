/*
 * Inflates the status action bar and reports each click on its four buttons to the
 * ContentEventListener as the clicked view's id with an empty map. The controller decides what
 * each id does and calls back to show or hide the Download and Post buttons.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.wastatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentEventListener;

import java.util.HashMap;

public class WaStatusDetailView extends FrameLayout implements View.OnClickListener {
    private ImageView wastatusShareView;
    private ImageView wastatusFbShareView;
    private View downloadBtnContainer;
    private View postBtnContainer;
    private ContentEventListener listener;

    public WaStatusDetailView(Context context, ContentEventListener listener) {
        super(context);
        this.listener = listener;
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated children belong to this frame and the findViewById
        // calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.detail_content_rightbar_wastatus, this, true);
        wastatusShareView = findViewById(R.id.ivWaStatusShare);
        wastatusFbShareView = findViewById(R.id.ivWaStatusFbShare);
        downloadBtnContainer = findViewById(R.id.view_download_btn_container);
        postBtnContainer = findViewById(R.id.view_post_btn_container);
        wastatusShareView.setOnClickListener(this);
        wastatusFbShareView.setOnClickListener(this);
        downloadBtnContainer.setOnClickListener(this);
        postBtnContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        HashMap<String, Object> params = new HashMap<>();
        // WaStatusDetailController switches on this id, so layout ids must match its cases.
        listener.onEvent(v.getId(), params);
    }

    public void showDownloadButton() {
        downloadBtnContainer.setVisibility(VISIBLE);
    }

    public void hideDownloadButton() {
        downloadBtnContainer.setVisibility(GONE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden button takes no space.
     */
    public void setPostButtonVisible(boolean visible){
        postBtnContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void hidePostButton() {
        postBtnContainer.setVisibility(GONE);
    }
}
