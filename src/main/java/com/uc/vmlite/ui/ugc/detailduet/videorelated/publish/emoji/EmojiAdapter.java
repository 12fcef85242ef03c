/*
 * Feeds a GridView of emoji icons from a list of code strings, turning each code into a drawable
 * through EmojiRegistry.lookupResource. Cell size is fixed once at construction from the screen
 * width, so seven square cells fit a row. Cells are recycled through a ViewHolder kept in each
 * view's tag. setItems swaps the whole list and makes the grid rebind.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceUtils;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {
    private final int itemSize;
    private final int padding;

    private Context context;
    private List<String> items;

    public EmojiAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.padding = DensityUtils.dpToPx(context, 6);

        // Example: if dpToPx gives 18 for 6 dp and 48 for 16 dp on a 1080-pixel-wide screen, (1080
        // - 144 - 96) / 7 = 120 pixels per side, and integer division drops any remainder.
        this.itemSize = (DeviceUtils.getScreenWidth(context) - padding * 8 - DensityUtils.dpToPx(context, 16) * 2) / 7; //7:每排个数 6：padding 16:gridview的padding 2：边界
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEmojiAt(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    public String getEmojiAt(int pos) {
        return items.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled cell is available, so a new one is built and its
        // holder is stored in the tag for later reuse.
        if (convertView == null) {
            convertView = createItemView();
            holder = new ViewHolder();
            ImageView iv = (ImageView) convertView;
            holder.icon = iv;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String key = getEmojiAt(position);
        holder.icon.setImageResource(EmojiRegistry.lookupResource(key));
        return convertView;
    }

    private ImageView createItemView() {
        ImageView iv = new ImageView(context);
        iv.setPadding(padding, padding, padding, padding);
        iv.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        iv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.emoji_bg_selector));
        return iv;
    }

    /**
     * The list is kept by reference. notifyDataSetChanged makes the grid call getCount and getView
     * again.
     */
    void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView icon;
    }
}
