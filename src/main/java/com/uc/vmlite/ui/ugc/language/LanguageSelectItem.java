/*
 * One cell of the language grid. bind stores the language and its position, shows the name and
 * icon, and draws the cell as selected when its code equals LanguageHelper's current code. A tap
 * records that code as current and then passes the language and position to the listener given at
 * construction.
 */
package com.uc.vmlite.ui.ugc.language;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.language.LanguageItem;
import com.uc.vmlite.utils.ViewUtils;

public class LanguageSelectItem extends FrameLayout {
    private ImageView iconView;
    private TextView titleView;

    private LanguageItem language;
    private int position;

    public LanguageSelectItem(ViewGroup parent, final LanguageSelectListener listener) {
        super(parent.getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.choose_language_item_view, this);
        initViews();
        // The listener is captured once here. It may be null, and then a tap only updates the
        // current code.
        setOnClickListener(view -> onItemClicked(listener, view));
    }

    private void onItemClicked(final LanguageSelectListener listener, View view) {
        // Taps before the first bind do nothing.
        if (language == null) return;
        // Written before the listener runs, so a refresh started from the listener redraws this
        // cell as selected and the others as unselected.
        LanguageHelper.setCurrentLanguageCode(language.getCode());
        if (listener != null) {
            listener.onLanguageSelected(language, position);
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.item_tv);
        iconView = findViewById(R.id.item_icon);
        // The cell starts unselected until bind decides.
        setUnselectedState();
    }

    public void bind(LanguageItem item, int itemIndex) {
        language = item;
        position = itemIndex;
        int iconRes = LanguageHelper.getLanguageIcons().get(language.getCode());
        titleView.setText(item.getName());
        // A zero resource id leaves the icon view as it was.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
        updateSelectionState();
    }

    private void updateSelectionState() {
        // TextUtils.equals treats two nulls as equal, and a null against a code as different.
        boolean isCurrent = TextUtils.equals(language.getCode(), LanguageHelper.getCurrentLanguageCode());
        if (isCurrent) {
            setSelectedState();
        } else {
            setUnselectedState();
        }
    }

    /**
     * Both states set the same text colour. They differ in font weight, in which of item_icon or
     * item_selected_icon is shown, in the background and in the title's selected flag.
     */
    public void setSelectedState() {
        titleView.setTextColor(getContext().getResources().getColor(R.color.app_black));
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ViewUtils.setChildVisibility(this, R.id.item_icon, View.GONE);
        ViewUtils.setChildVisibility(this, R.id.item_selected_icon, View.VISIBLE);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_lang_item_select));
        titleView.setSelected(true);
    }

    public void setUnselectedState() {
        titleView.setTextColor(getContext().getResources().getColor(R.color.app_black));
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        ViewUtils.setChildVisibility(this, R.id.item_icon, View.VISIBLE);
        ViewUtils.setChildVisibility(this, R.id.item_selected_icon, View.GONE);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_lang_item_unselect));
        titleView.setSelected(false);
    }
}
