/*
 * Shows the template picture slots as a horizontal strip of rounded thumbnails and reports taps to
 * a single listener. It holds the caller's list by reference, so changes the owner makes appear
 * after notifyDataSetChanged.
 */
package com.uc.vmlite.mv.edit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.uc.base.image.ImageBinder;
import com.uc.base.net.model.TemplatePicture;
import com.uc.vmlite.R;
import com.uc.vmlite.utils.ClickUtils;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.elverix.base.util.CommonUtils;

import java.util.List;

public class TemplatePicAdapter extends RecyclerView.Adapter {

    private List<TemplatePicture> pictures;
    private OnItemClickListener itemClickListener;

    TemplatePicAdapter(List<TemplatePicture> list) {
        this.pictures = list;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_template_pic_item, null);
        return new PicViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PicViewHolder picHolder = (PicViewHolder) holder;
        TemplatePicture picture = pictures.get(position);
        // Placeholder slots and slots without a path get only the placeholder drawable and no add
        // icon; a slot with a path loads that path and shows the icon.
        if (CommonUtils.isEmpty(picture.localPath) || picture.defaultPic) {
            ViewUtils.setVisibility(picHolder.addIcon, View.GONE);
            ImageBinder.bind(ImageBinder.BindRequest.builder()
                    .into(picHolder.picImage)
                    .cornerRadius(DensityUtils.dp2px(8.0f))
                    .scaleType(0)
                    .placeholder(R.drawable.bg_feed_radius_8dp_shape)
                    .build());
        } else {
            ViewUtils.setVisibility(picHolder.addIcon, View.VISIBLE);
            ImageBinder.bind(ImageBinder.BindRequest.builder()
                    .into(picHolder.picImage)
                    .url(picture.localPath)
                    .cornerRadius(DensityUtils.dp2px(8.0f))
                    .scaleType(0)
                    .placeholder(R.drawable.bg_feed_radius_8dp_shape)
                    .build());
        }

        // The listener captures the position and picture at bind time, and rebinding after
        // notifyDataSetChanged refreshes both.
        picHolder.picImage.setOnClickListener(view -> onItemClick(position, picture, view));
    }

    private void onItemClick(int position, TemplatePicture picture, View v) {
        // Taps that ClickUtils judges too fast are dropped before reaching the listener.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onClick(position, picture);
        }
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        private ImageView picImage;
        private ImageView addIcon;

        PicViewHolder(View itemView) {
            super(itemView);
            picImage = itemView.findViewById(R.id.template_pic);
            addIcon = itemView.findViewById(R.id.template_add_icon);
        }
    }


    /**
     * Receives the slot index and its picture; the owner uses the index to place the cropped
     * result back into the same slot.
     */
    public interface OnItemClickListener {

        void onClick(int pos, TemplatePicture picture);

    }
}
