/*
 * A bottom sheet of download sources where the user ticks sources and confirms the choice. It
 * keeps two type sets: the saved one from the last confirm, and a pending one for the edits in
 * progress. Row taps come back through onSourceChanged, which updates the pending set and keeps
 * the "all" entry consistent. Confirm passes the pending types to the callback and commits them as
 * saved. Dismissal resets pending to saved, and show() rebuilds each item's tick from the saved
 * set.
 */
package com.uc.vmlite.ui.ugc.download.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.download.DownloadEventReport;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.widgets.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SourceDialog implements SourceSelectListener
{
    private Activity activity;

    private Dialog dialog;

    private View view;

    private RecyclerView recyclerView;

    private SourceAdapter adapter;

    private List<SourceItem> sources;

    private TextView confirmButton;

    private SourceUpdateCallback listener;

    /**
     * Types committed by the last confirm, used as a set with each key equal to its value; it
     * starts with every type because the constructor selects all.
     */
    private HashMap<Integer, Integer> savedSelection = new HashMap<>();

    /**
     * Types the user has ticked since the sheet was last opened, keyed the same way; it is only
     * committed to savedSelection on confirm.
     */
    private HashMap<Integer, Integer> pendingSelection = new HashMap<>();

    public SourceDialog(Activity activity) {
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity, R.style.DialogFullscreen).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        view = (FrameLayout) (LayoutInflater.from(this.activity)
                .inflate(R.layout.layout_download_source_dialog, null));
        // Must run after the layout is inflated, since it looks up the button container inside
        // view.
        setupButtons();
        recyclerView = ((RecyclerView) view.findViewById(R.id.rv_download_source));
        recyclerView.setPadding(0, DeviceUtils.dpToPx(7.0F, this.activity), 0, DeviceUtils.dpToPx(7.0F, this.activity));
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SourceAdapter(this);
        recyclerView.setAdapter(adapter);
        sources = SourceProvider.defaultSources();
        adapter.setItems(sources);
        // Fills both selection sets, so a first show() finds every source ticked and confirm
        // enabled.
        selectAll();
        adapter.notifyDataSetChanged();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.DialogBottomAnim);
        // Any dismissal, including cancel, back or an outside tap, throws away unconfirmed edits
        // by copying the saved set back over the pending one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                pendingSelection.clear();
                pendingSelection.putAll(savedSelection);
            }
        });
    }

    /**
     * The content view is set only after show(), once the dialog has been created.
     */
    public void show()
    {
        dialog.show();
        dialog.setContentView(view);

        // Item flags may still hold ticks from a session that was dismissed without confirm, so
        // each one is reset from the saved set before the rows are redrawn.
        for (SourceItem source : sources)
        {
            source.setSelected(savedSelection.containsKey(source.getType()));
        }
        updateConfirmState(savedSelection.size() > 0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks every source ticked and records every type, including 0, in both sets.
     */
    private void selectAll()
    {
        for (SourceItem source : sources)
        {
            source.setSelected(true);
            savedSelection.put(source.getType(), source.getType());
        }
        pendingSelection.putAll(savedSelection);
    }

    private void setupButtons() {
        int padding = (int) activity.getResources().getDimension(R.dimen.general_size_16dp);
        RelativeLayout container = (RelativeLayout) view.findViewById(R.id.dialog_button_container);
        TextView cancelButton = new TextView(activity);
        cancelButton.setGravity(Gravity.CENTER_VERTICAL);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
                R.dimen.general_text_size_14sp));
        cancelButton.setTextColor(activity.getResources().getColor(R.color.app_black));
        cancelButton.setText(activity.getResources().getString(R.string.g_cancel));
        cancelButton.setPadding(padding, 0, padding, 0);
        cancelButton.getPaint().setFakeBoldText(true);
        confirmButton = new TextView(activity);
        confirmButton.setPadding(padding, 0, padding, 0);
        confirmButton.setGravity(Gravity.CENTER_VERTICAL);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
                R.dimen.general_text_size_14sp));
        confirmButton.setTextColor(activity.getResources().getColor(R.color.app_red));
        confirmButton.getPaint().setFakeBoldText(true);
        confirmButton.setText(activity.getResources().getString(R.string.g_ok));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(cancelButton, params);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(confirmButton, params);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DownloadEventReport.clickDownloadEntrance();
                dialog.dismiss();
            }
        });
        // The callback gets the values of the pending set, so type 0 is in the list whenever "all"
        // is ticked. They come in the map's iteration order, not list order.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Names are read from the items' flags, which match the pending set at this point.
                DownloadEventReport.reportDownloadPopupEnsure(getSelectedNames());

                if (listener != null)
                {
                    List<Integer> types = new ArrayList<>();
                    for (Integer t : pendingSelection.values())
                    {
                        types.add(t);
                    }
                    listener.updateSource(types);
                }

                // Commits the pending set so the next show() and the dismiss reset both start from
                // it.
                savedSelection.clear();
                savedSelection.putAll(pendingSelection);
            }
        });
    }

    /**
     * Joins the names of ticked items in list order with commas, with no trailing comma; gives an
     * empty string when nothing is ticked.
     */
    private String getSelectedNames()
    {
        StringBuilder builder = new StringBuilder();
        for (SourceItem source : sources)
        {
            if (source.isSelected())
            {
                if (builder.length() != 0)
                {
                    builder.append(",");
                }
                builder.append(source.getName());
            }
        }
        return builder.toString();

    }

    /**
     * A disabled confirm is both unclickable and greyed, so an empty choice cannot be submitted.
     */
    private void updateConfirmState(boolean enable)
    {
        if (enable)
        {
            confirmButton.setClickable(true);
            confirmButton.setTextColor(activity.getResources().getColor(R.color.app_red));
        }
        else
        {
            confirmButton.setClickable(false);
            confirmButton.setTextColor(activity.getResources().getColor(R.color.black_30_p));
        }
    }

    // Keeps the "all sources" entry (type 0) in sync with the individual sources.
    @Override
    public void onSourceChanged(SourceItem item)
    {
        // The row has already flipped the item's flag, so isSelected() here is its new state.
        if (item.isSelected())
        {
            pendingSelection.put(item.getType(), item.getType());
            if (item.getType() == 0)
            {
                // Ticking "all" ticks every source, including ones already ticked.
                for (SourceItem source : sources)
                {
                    source.setSelected(true);
                    pendingSelection.put(source.getType(), source.getType());
                }
            }
            else
            {
                // Auto-ticks "all" once every single source is ticked. With the five default
                // items, ticking the last of types 1–4 makes the pending set {1,2,3,4}, size 4
                // equals 5 − 1, so type 0 is added.
                if (!pendingSelection.containsKey(0) &&
                        pendingSelection.size() == sources.size() - 1)
                {
                    for (SourceItem source : sources)
                    {
                        if (source.getType() == 0)
                        {
                            source.setSelected(true);
                            pendingSelection.put(source.getType(), source.getType());
                        }
                    }
                }
            }
        }
        else
        {
            pendingSelection.remove(item.getType());
            // Unticking any single source means not all are ticked any more, so the "all" entry is
            // unticked and removed too.
            if (item.getType() != 0)
            {
                pendingSelection.remove(0);
                for (SourceItem source : sources)
                {
                    if (source.getType() == 0)
                    {
                        source.setSelected(false);
                        pendingSelection.remove(source.getType());
                    }
                }
            }
            else
            {
                // Unticking "all" clears every tick and empties the pending set.
                for (SourceItem source : sources)
                {
                    source.setSelected(false);
                    pendingSelection.remove(source.getType());
                }
            }
        }
        // Confirm stays enabled only while at least one type is pending, and the full redraw shows
        // the ticks changed on other rows.
        updateConfirmState(pendingSelection.size() > 0);
        adapter.notifyDataSetChanged();
    }

    public void setListener(SourceUpdateCallback listener)
    {
        this.listener = listener;
    }

    public interface SourceUpdateCallback
    {
        void updateSource(List<Integer> types);
    }
}
