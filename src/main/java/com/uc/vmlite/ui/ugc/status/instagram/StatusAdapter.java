/*
 * Binds each UGCVideo poster as a cover image in the horizontal strip and reports cover taps
 * through OnItemClickListener. It keeps the list it is given, not a copy, so the owner edits that
 * list and calls notifyDataSetChanged.
 */
package com.uc.vmlite.ui.ugc.status.instagram;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.ImageLoaderManager;

import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Shared with the owner; getItemCount and bindHolder read it live.
     */
    private List<UGCVideo> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever builds StatusViewHolder.
        bindHolder((StatusViewHolder) holder, position);
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;

        private ImageView downloadView;

        public StatusViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.ivCover);
            downloadView = (ImageView) itemView.findViewById(R.id.ivDownload);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener = null;

    public StatusAdapter(Context context, List<UGCVideo> items) {
        this.context = context;
        this.items = items;
    }

    public StatusViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        return new StatusViewHolder(
                LayoutInflater.from(context).inflate(R.layout.wastatus_image_item, viewGroup, false)
        );
    }

    public void bindHolder(StatusViewHolder holder, final int position) {
        // The listener is read at bind time, so one set later only reaches rows bound afterwards;
        // the position is fixed when the row is bound.
        if (itemClickListener != null) {
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(view, position);
                }
            });
        }

        // The placeholder colour goes in first so a recycled row does not show its previous poster
        // while the new one loads.
        holder.coverView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.ugc_default_video_cover_color)));
        ImageLoaderManager.getInstance().displayImage2(items.get(position).getPoster(), holder.coverView, ImageLoaderManager.createDefaultOptions());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
