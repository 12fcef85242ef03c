/*
 * Builds the language picker: a two-column staggered grid of languages fed by LanguageListAdapter,
 * plus a close button and an English-mode switch. The listener given to setListener is kept here
 * for the close button and also passed to the adapter for item taps. The switch flips a stored
 * preference and re-applies the current language through LanguageManager.
 */
package com.uc.vmlite.ui.ugc.language;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.language.LanguageManager;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.widgets.recyclerview.decoration.UniformSpaceDecoration;

class LanguageSelectDialog extends Dialog implements View.OnClickListener {
    private Activity activity;

    private LanguageListAdapter adapter;
    private LanguageSelectListener listener;
    private ImageView english_mode_switcher;

    LanguageSelectDialog(Activity activity) {
        super(activity, R.style.DialogTransparent);
        this.activity = activity;
        initView(activity);
    }

    /**
     * Needs initView to have run, since it writes to the adapter; the constructor ensures that.
     */
    void setListener(LanguageSelectListener listener) {
        this.listener = listener;
        adapter.setListener(listener);
    }

    private void initView(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_language_select, null);

        english_mode_switcher = contentView.findViewById(R.id.english_mode_switcher);
        // Shows the stored state each time the dialog is built.
        updateEnglishModeSwitch(AppPrefs.isEnglishMode());

        View btnClose = contentView.findViewById(R.id.btn_close);
        english_mode_switcher.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // Back presses and outside touches close the dialog without calling onCancelled, so only
        // the dismiss listener sees them.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            window.setWindowAnimations(R.style.LanguageDialogAnim);
            window.setAttributes(wl);
        }
        // findViewById on the dialog finds the grid here only because setContentView ran just
        // above.
        RecyclerView listView = findViewById(R.id.rv_language_select);
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Two columns match the layout manager's span count; the spacing is 8 dp converted to
        // pixels for this device.
        listView.addItemDecoration(new UniformSpaceDecoration(2, DeviceUtils.dpToPx(8.0f, listView.getContext())));
        adapter = new LanguageListAdapter();
        listView.setAdapter(adapter);
    }

    void refreshLanguages() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                if (listener != null) {
                    listener.onCancelled();
                }

                LanguageStats.reportCloseWindow();
                LanguageTracker.trackCloseWindow();

                // The listener's onCancelled may already have dismissed through the controller;
                // this call is skipped while the activity is finishing.
                if (!activity.isFinishing()) {
                    dismiss();
                }
                break;
            case R.id.english_mode_switcher:
                // The new state is read from the stored preference, not from the icon. The icon
                // and the tracking are updated before the preference is written.
                boolean newState = !AppPrefs.isEnglishMode();
                updateEnglishModeSwitch(newState);
                LanguageTracker.trackEnglishModeSwitch(newState ? "on" : "off");
                AppPrefs.setEnglishMode(newState);

                // Re-apply the current language.
                int index = LanguageManager.getInstance().getCurrentIndex();
                LanguageManager.getInstance().applyLanguage(activity, index);
                break;

            default:
                break;
        }
    }

    private void updateEnglishModeSwitch(boolean isOn) {
        english_mode_switcher.setImageResource(isOn ? R.drawable.switcher_on : R.drawable.switcher_off);
    }
}
