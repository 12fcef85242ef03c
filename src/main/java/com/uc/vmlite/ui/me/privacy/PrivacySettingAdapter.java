/*
 * ListView adapter that shows each PrivacyItem as a row holding only its title. It uses the usual
 * convertView pattern: a new row gets a view holder attached as its tag, and a reused row reads
 * its holder back from that tag.
 */
package com.uc.vmlite.ui.me.privacy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uc.vmlite.R;

import java.util.List;

public class PrivacySettingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PrivacyItem> items;

    public PrivacySettingAdapter(Context context, List<PrivacyItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public PrivacyItem getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivacyViewHolder holder;
        if (null == convertView) {
            // Inflated with parent but not attached, so the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.privacy_setting_item_view, parent, false);
            holder = new PrivacyViewHolder(convertView);
        } else {
            // Relies on every recycled view having come from this method, because only those carry
            // a PrivacyViewHolder tag.
            holder = (PrivacyViewHolder) convertView.getTag();
        }
        PrivacyItem item = getItemAt(position);
        // Sets the text from a resource id, so each item must hold a valid string resource.
        holder.titleView.setText(item.getTitleResId());
        return convertView;
    }

    private class PrivacyViewHolder {
        TextView titleView;

        PrivacyViewHolder(View view) {
            titleView = view.findViewById(R.id.privacy_title);
            view.setTag(this);
        }
    }
}
