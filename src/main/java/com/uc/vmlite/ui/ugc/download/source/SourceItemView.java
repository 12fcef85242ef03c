/*
 * A single 40dp row built in code, with a top divider, a label with an optional leading icon, and
 * a tick icon on the right. A tap on the row flips its bound item's flag, redraws the tick, and
 * passes the item to the listener. The listener may change other items and ask the adapter to
 * rebind every row. Rows are reused, so bind() sets every styling attribute in both branches.
 */
package com.uc.vmlite.ui.ugc.download.source;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.language.widget.TextView;

class SourceItemView extends RelativeLayout implements View.OnClickListener
{
    private SourceSelectListener listener;

    private TextView label;

    private ImageView checkIcon;

    private SourceItem source;

    private View divider;

    public SourceItemView(Context context, SourceSelectListener listener)
    {
        super(context);
        this.listener = listener;
        // The whole row is the tap target, and bind() must have run before a tap, since onClick
        // reads the bound item.
        setOnClickListener(this);
        initViews();
    }

    private void initViews()
    {
        divider = new View(getContext());
        divider.setBackgroundColor(getResources().getColor(R.color.line_color));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.general_divider_line_height));
        params.leftMargin = (int) getContext().getResources().getDimension(R.dimen.general_size_16dp);
        params.rightMargin = params.leftMargin;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(CENTER_VERTICAL);
        addView(divider, params);
        label = new TextView(getContext());
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                R.dimen.general_text_size_14sp));
        label.setTextColor(getResources().getColor(R.color.app_black));
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) getContext().getResources().getDimension(R.dimen.general_size_16dp);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        addView(label, params);
        checkIcon = new ImageView(getContext());
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.rightMargin = (int) getContext().getResources().getDimension(R.dimen.general_size_16dp);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(checkIcon, params);
        // Gives the row full width and a fixed 40dp height inside the list.
        ViewGroup.LayoutParams containerParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.general_size_40dp));
        setLayoutParams(containerParams);
    }

    /**
     * Flips the model directly rather than asking the dialog first, and the dialog relies on the
     * flag already being flipped when it is notified.
     */
    @Override
    public void onClick(View v)
    {
        source.setSelected(!source.isSelected());
        // Updates the tick at once, since the dialog may change other rows before the adapter
        // rebinds this one.
        checkIcon.setImageDrawable(getResources().getDrawable(
                source.isSelected() ? R.drawable.icon_selected_small : R.drawable.icon_unselect_small));
        listener.onSourceChanged(source);
    }

    /**
     * Sets bold text, icon and divider visibility in both branches, because a reused row may last
     * have shown the other kind of entry.
     */
    public void bind(SourceItem item)
    {
        this.source = item;
        label.setText(item.getName());

        // Type 0 is the "all sources" entry: bold, no icon, no divider
        if (item.getType() == 0)
        {
            label.getPaint().setFakeBoldText(true);
            label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            divider.setVisibility(View.GONE);
        }
        else
        {
            // Each single-source row shows a divider along its top edge, separating it from the
            // row above.
            divider.setVisibility(View.VISIBLE);
            label.getPaint().setFakeBoldText(false);
            label.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.general_size_8dp));
            Drawable icon = getResources().getDrawable(item.getIconRes());
            label.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        // Redrawn on every bind, so ticks changed by the dialog on other items show up after
        // notifyDataSetChanged.
        checkIcon.setImageDrawable(getResources().getDrawable(
                item.isSelected() ? R.drawable.icon_selected_small : R.drawable.icon_unselect_small));
    }
}
