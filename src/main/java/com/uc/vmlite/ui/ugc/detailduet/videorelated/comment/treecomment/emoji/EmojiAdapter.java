/*
 * Supplies a grid with square image cells, one per emoji key in a list, sized so that seven fit
 * across the screen. getView reuses recycled cells through a holder kept in the view tag, and sets
 * each image from the resource id that EmojiMap.lookup returns for the key. setItems swaps in a
 * whole new list and asks the grid to rebind.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.DensityUtils;

import java.util.List;

class EmojiAdapter extends BaseAdapter {
    private final int padding;
    private final int itemSize;
    private Context context;
    private List<String> items;

    EmojiAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        padding = DensityUtils.dpToPx(context, 6);
        // The cell size is the screen width minus eight cell paddings and two 16dp side insets,
        // split over seven columns. For example, on a 360px screen where 6dp is 6px: (360 - 48 -
        // 32) / 7 = 40px per cell.
        itemSize = (DeviceUtils.getScreenWidth(context) - (padding * 8)
                - DensityUtils.dpToPx(context, 16) * 2)/7;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEmojiKey(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getEmojiKey(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new cells get the padding, the fixed size and the selector background. Recycled
        // cells keep these, so they need only a new image.
        if (null == convertView) {
            convertView = createItemView();
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String key = getEmojiKey(position);
        viewHolder.icon.setImageResource(EmojiMap.lookup(key));
        return convertView;
    }

    void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView icon;
    }

    private ImageView createItemView() {
        ImageView iv = new ImageView(context);
        iv.setPadding(padding, padding, padding, padding);
        iv.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        iv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.emoji_bg_selector));
        return iv;
    }

}
