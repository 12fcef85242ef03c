/*
 * Feeds LocalMedia items into a grid of LocalItemView cells, each showing a cover, a duration
 * label and a check mark. Selection is single-choice: the adapter keeps one selectedMedia, matched
 * by source path. Every tap on a check area rebinds all items and reports the new choice, or null,
 * to the MediaSelectionListener. A tap elsewhere on a cell reports a preview request instead.
 */
package com.uc.vmlite.business.localvideos;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.LocalMedia;
import com.uc.vmlite.mediaplayer.net.DisplayUtil;
import com.uc.vmlite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器
 */


public class LocalMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, so getItemCount works before setMedias is called.
     */
    private List<LocalMedia> medias = new ArrayList<>();
    private Context context;
    private MediaSelectionListener listener;

    public LocalMediaAdapter(Context context, MediaSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setMedias(List<LocalMedia> medias) {
        // The list is kept by reference and must not be null, since getItemCount calls size on it.
        this.medias = medias;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the inflated layout must be a LocalItemView, or this cast throws.
        LocalItemView itemView = (LocalItemView) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.lf_ugc_publish_picture_image_grid_item, parent, false);
        return new MediaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        MediaViewHolder holder=(MediaViewHolder)holder0;
        final LocalMedia media = medias.get(position);
        // Writes the holder's current adapter position onto the media object on every bind.
        media.position = holder.getAdapterPosition();
        long totalSecond = media.getDuration();
        holder.checkView.setSelected(isSelected(media));
        holder.durationView.setText(TimeUtils.formatDuration(totalSecond));

        // The width is reset to 40dp on every bind. A recycled holder may still carry the 56dp
        // width from an item of unknown duration.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.durationView.getLayoutParams();
        layoutParams.width = DisplayUtil.dpToPx(context, 40.0F);
        holder.durationView.setLayoutParams(layoutParams);

        // 时长为0时显示未知,并加宽标签
        if (totalSecond==0) {
            holder.durationView.setText(R.string.ugc_album_unknown);
            layoutParams.width = DisplayUtil.dpToPx(context, 56.0F);
            holder.durationView.setLayoutParams(layoutParams);
        }

        LocalItemView gridItem = (LocalItemView)holder.itemView;
        gridItem.setCover(media.getSourcePath(), media.getCoverPath(), holder.coverImage);

        holder.selectContainer.setTag(media);
        // A fresh listener is attached on each bind. The clicked media is read back from the
        // container's tag, which was set just above.
        holder.selectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只可选择一个
                if (holder.checkView.isSelected()) {
                    // The check view's current state decides the outcome: tapping the checked item
                    // clears the selection, and tapping any other item replaces it.
                    selectedMedia=null;
                } else {
                    selectedMedia=(LocalMedia) v.getTag();
                }
                // A full rebind is needed so the previously checked cell, possibly elsewhere in
                // the grid, loses its mark.
                notifyDataSetChanged();
                // Passes null when the tap cleared the selection.
                LocalMediaAdapter.this.listener.onMediaSelected(selectedMedia);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMediaPreview(media);
            }
        });




    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    /**
     * Caches the child views looked up once when a cell is inflated.
     */
    private static final class MediaViewHolder extends RecyclerView.ViewHolder {
        public LocalItemView gridItem;
        View selectContainer;
        ImageView coverImage;
        TextView checkView, durationView;


        public MediaViewHolder(LocalItemView itemView) {
            super(itemView);
            this.gridItem = itemView;
            selectContainer = itemView.findViewById(R.id.view_select_container);
            coverImage = itemView.findViewById(R.id.iv_cover);
            checkView = itemView.findViewById(R.id.tv_check);
            durationView = itemView.findViewById(R.id.tv_duration);

        }
    }

    /**
     * The only selection state; null means nothing is chosen. It is compared by source path, so an
     * equal media from a reloaded list still shows as checked.
     */
    private LocalMedia selectedMedia;

    private boolean isSelected(LocalMedia media) {
        if (selectedMedia == null){
            return false;
        }
       // The bound media's source path must not be null, since equals is called on it.
       return media.getSourcePath().equals(selectedMedia.getSourcePath());
    }

    public interface MediaSelectionListener {
        void onMediaSelected(LocalMedia media);

        void onMediaPreview(LocalMedia media);
    }
}
