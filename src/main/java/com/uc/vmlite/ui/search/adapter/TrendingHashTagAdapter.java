/*
 * Adapts a list of hashtag strings to list rows, each holding a single text label. Rows are
 * recycled through convertView, with a ViewHolder stored as the view's tag, and the label is
 * looked up and set on every call. The item at a position is the string itself and its id is the
 * position.
 */
package com.uc.vmlite.ui.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uc.vmlite.R;

import java.util.List;

/**
 * Describe: 热搜Hashtag
 */
public class TrendingHashTagAdapter extends BaseAdapter {


    private Context context;
    private List<String> items;

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    public TrendingHashTagAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public String getItemText(int position) {
        return items.get(position);
    }


    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they change if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_trending_hashtag, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            // A recycled view was inflated in the branch above, so its tag holds the holder
            // created there.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label = (TextView) convertView.findViewById(R.id.hash_tag);
        holder.label.setText(items.get(position));


        return convertView;
    }

    class ViewHolder {
        TextView label;

    }
}
