/*
 * ListView adapter for the settings rows. Each row's item type picks one of two layouts: a header
 * with only text, or a switch row with text and an on/off image. The view holder kept in the row's
 * tag avoids repeated lookups when ListView hands back a recycled row. A tap on a switch row flips
 * the item in the shared list, redraws only that row's image and then hands the position and item
 * to the listener.
 */
package com.uc.vmlite.ui.me.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;

import java.util.List;

public class NotificationSettingAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private List<NotificationSettingItem> items;
  private ItemClickListener itemClickListener;

  @Override
  public Object getItem(int position) {
    return this.getItemAt(position);
  }

  NotificationSettingAdapter(Context context, List<NotificationSettingItem> items, ItemClickListener listener) {
    this.inflater = LayoutInflater.from(context);
    this.items = items;
    this.itemClickListener = listener;
  }

  public int getCount() {
    return this.items == null ? 0 : this.items.size();
  }

  public NotificationSettingItem getItemAt(int position) {
    return this.items.get(position);
  }

  /**
   * ListView needs each type to be below getViewTypeCount, so only 0 and 1 are valid item types.
   */
  public int getItemViewType(int position) {
    return this.getItemAt(position).getType();
  }

  public int getViewTypeCount() {
    return 2;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    NotificationSettingAdapter.TitleViewHolder viewHolder;
    NotificationSettingAdapter.SwitchViewHolder switchView;
    switch (this.getItemViewType(position)) {
      case 0:
        // ListView recycles by type, so a non-null convertView here was built for a header and
        // carries a TitleViewHolder tag.
        if (convertView == null) {
          convertView = this.inflater.inflate(R.layout.notification_settings_title_item, parent, false);
          viewHolder = new NotificationSettingAdapter.TitleViewHolder();
          viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
          convertView.setTag(viewHolder);
        } else {
          viewHolder = (NotificationSettingAdapter.TitleViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(this.getItemAt(position).getTitleRes());
        return convertView;
      case 1:
        if (convertView == null) {
          convertView = this.inflater.inflate(R.layout.notification_settings_content_item, parent, false);
          switchView = new NotificationSettingAdapter.SwitchViewHolder();
          switchView.titleView = (TextView) convertView.findViewById(R.id.title);
          switchView.switchView = (ImageView) convertView.findViewById(R.id.switcher);
          convertView.setTag(switchView);
        } else {
          switchView = (NotificationSettingAdapter.SwitchViewHolder) convertView.getTag();
        }

        switchView.titleView.setText(this.getItemAt(position).getTitleRes());
        switchView.switchView.setImageResource(this.getItemAt(position).isEnabled()
                ? R.drawable.switcher_on
                : R.drawable.switcher_off);
        NotificationSettingAdapter.SwitchViewHolder finalSwitchViewHolder = switchView;
        // The listener is set again on every bind, so a recycled row toggles the position it now
        // shows. The holder copy exists because a lambda can only capture an effectively final
        // local.
        convertView.setOnClickListener(clickedView -> onSwitchClick(position, finalSwitchViewHolder, clickedView));
      // Case 1 falls through to here, which returns the same view.
      default:
        return convertView;
    }
  }

  private void onSwitchClick(int position, SwitchViewHolder viewHolder, View clickedView) {
    NotificationSettingItem item = this.getItemAt(position);
    // The item itself is toggled before the listener runs, so the listener sees the new state. No
    // notifyDataSetChanged call is needed because the image is updated directly.
    item.setEnabled(!item.isEnabled());
    viewHolder.switchView.setImageResource(item.isEnabled()?R.drawable.switcher_on:R.drawable.switcher_off);
    NotificationSettingItem finalItem = items.get(position);
    if (itemClickListener!=null) {
      itemClickListener.onItemClick(position, finalItem);
    }
  }

  public long getItemId(int position) {
    return (long) position;
  }

  class TitleViewHolder {
    TextView titleView;

    TitleViewHolder() {
    }
  }

  class SwitchViewHolder {
    TextView titleView;
    ImageView switchView;

    SwitchViewHolder() {
    }
  }

  interface ItemClickListener {
    void onItemClick(int position, NotificationSettingItem item);
  }
}
