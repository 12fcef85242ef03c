/*
 * Shows the upload rows in a ListView and keeps the list height and the header's visibility in
 * step with an UploadHeadPresenter. The presenter supplies the adapter, is registered while this
 * view is attached and is unregistered on detach. Its callback hides the header at a count of 0
 * and caps the list height from four rows up. When a single task changes, the callback rebinds
 * only the visible row that holds that task's id.
 */
package com.uc.vmlite.ui.ugc.uploadhead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.utils.DensityUtils;

public class UploadHeaderView extends LinearLayout {
    private UploadHeadPresenter controller;
    private ListView listView;

    public UploadHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The presenter must exist before its adapter is given to the list below.
        setupController();
        LayoutInflater.from(context).inflate(R.layout.ugc_video_uploading_header, this, true);
        listView = findViewById(R.id.ugc_uploading_header_list);
        listView.setAdapter(controller.getAdapter());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.register();
        // The height is set from the adapter's count on every attach, not only when a count
        // callback arrives.
        updateListHeight(controller.getAdapter().getCount());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.unregister();
    }

    private void setupController() {
        controller = new UploadHeadPresenter(new UploadHeadPresenter.UploadHeadCallback() {
            @Override
            public void onCountChanged(int count) {
                updateListHeight(count);
                UploadHeaderView.this.setVisibility(count == 0 ? GONE : VISIBLE);
            }

            @Override
            public void onItemChanged(UgcVideoInfo videoInfo) {
                // The header is shown for any item change, even if no visible row matches the
                // task.
                UploadHeaderView.this.setVisibility(VISIBLE);
                // Only rows currently laid out as list children are checked, and the search stops
                // at the first row that rebinds; if none matches, nothing is refreshed.
                for (int index = 0; index < listView.getChildCount(); index++) {
                    View child = listView.getChildAt(index);
                    if (child instanceof UGCVideoUploadItem) {
                        UGCVideoUploadItem item = (UGCVideoUploadItem) child;
                        if (item.refreshIfSameVideo(videoInfo)) {
                            return;
                        }
                    }
                }
            }
        });
    }

    private void updateListHeight(int count) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Four or more rows fix the list at 156 dp, and fewer rows wrap their content: a count of
        // 3 wraps, while 4 or 10 gives 156 dp.
        if (count >= 4) {
            params.height = DensityUtils.dpToPx(156.0F);
        } else {
            params.height = LayoutParams.WRAP_CONTENT;
        }
        listView.setLayoutParams(params);
    }
}
