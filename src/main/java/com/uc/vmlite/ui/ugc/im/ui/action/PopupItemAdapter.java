/*
 * Backs the popup's ListView with an array of labels, one centered bold TextView 44dp tall per
 * entry. setItems swaps the array and notifies the list so the reused ListView redraws.
 */
package com.uc.vmlite.ui.ugc.im.ui.action;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;

public class PopupItemAdapter extends BaseAdapter {

    private String[] items;

    public PopupItemAdapter(String[] items) {
        this.items = items;
    }

    public void setItems(String[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions or a null array yield an empty label instead of an exception.
        if (items == null || position < 0 || position >= items.length) {
            return "";
        }
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = null;
        // Rows are built in code and recycled through convertView, which is cast back as a
        // TextView made here.
        if (convertView == null) {
            view = new TextView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(parent.getContext(), 44.0f)));
            view.setGravity(Gravity.CENTER);
            view.setTextColor(parent.getResources().getColor(R.color.white));
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    parent.getContext().getResources().getDimension(R.dimen.general_text_size_16sp));
            // This color replaces the white set above, since the later setTextColor call takes
            // effect.
            view.setTextColor(Color.parseColor("#FF2C2C2C"));// 2C2C2C
            view.getPaint().setFakeBoldText(true);
        } else {
            view = (TextView) convertView;
        }
        view.setText((String) getItem(position));
        return view;
    }
}
