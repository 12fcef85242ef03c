/*
 * The album screen view. It inflates the album layout, shows media in a three-column grid with
 * small gaps, and forwards clicks to an AlbumListener. Selection changes from the adapter are
 * passed on and also toggle the post button's selected state, so the button looks selected only
 * while an item is chosen. showEmpty and showList swap between the empty placeholder and the grid,
 * and setLocalVideos replaces the adapter's data.
 */
package com.uc.vmlite.business.localvideos;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.LocalMedia;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ViewUtils;

import java.util.List;

public class LocalVideoAlbumView extends FrameLayout implements View.OnClickListener {

    /**
     * Implemented by the view's owner. onMediaSelected receives null when the user clears the
     * selection.
     */
    public interface AlbumListener {
        void onPostClick();
        void onMediaSelected(LocalMedia media);
        void onBackClick();
        void onMediaPreview(LocalMedia localMedia);
    }

    private AlbumListener listener;


    private View emptyView;
    private RecyclerView recyclerView;
    private LocalMediaAdapter adapter;
    private ImageView postButton;

    public LocalVideoAlbumView(Context context, AlbumListener listener) {
        super(context);
        this.listener = listener;
        // Inflation must come before initViews, which looks up child views in the inflated layout.
        // The listener is assigned first because the adapter's callbacks use it.
        inflate(context, R.layout.ugc_video_album, this);
        initViews();

    }

    private void initViews() {
        emptyView = findViewById(R.id.lay_empty);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        // The span of 3 matches the GridLayoutManager. With includeEdge false and a spacing of
        // 6px, the columns get left/right offsets of 0/4, 2/2 and 4/0, so the outer sides have no
        // gap.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(getContext(), 2.0F), false));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        adapter = new LocalMediaAdapter(getContext(), new LocalMediaAdapter.MediaSelectionListener() {
            @Override
            public void onMediaSelected(LocalMedia localMedia) {
                listener.onMediaSelected(localMedia);
                // The post button is selected only while a media is chosen; a null selection
                // clears it.
                postButton.setSelected(localMedia != null);
            }

            @Override
            public void onMediaPreview(LocalMedia localMedia) {
                listener.onMediaPreview(localMedia);
            }
        });
        recyclerView.setAdapter(adapter);
        findViewById(R.id.iv_video_upload_back).setOnClickListener(this);

        postButton = findViewById(R.id.iv_video_post);
        // Starts unselected because nothing has been chosen yet.
        postButton.setSelected(false);
        ViewUtils.setDebouncedClickListener(postButton, view ->onPostClicked(view));


    }

    /**
     * onPostClick is called without checking whether a media is selected; the button's selected
     * state is visual only.
     */
    private void onPostClicked(View view) {
        listener.onPostClick();
    }

    public void showEmpty() {
        emptyView.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
    }


    public void showList() {
        emptyView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    public void setLocalVideos(List<LocalMedia> medias) {
        adapter.setMedias(medias);
    }

    @Override
    public void onClick(View view) {
        // The id check ensures that only the back button triggers onBackClick.
        if (view.getId() == R.id.iv_video_upload_back) {
            listener.onBackClick();
        }
    }

}
