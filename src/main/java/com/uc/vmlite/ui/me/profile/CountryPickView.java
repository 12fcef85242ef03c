/*
 * A country picker that slides up from the bottom over the Activity's content view. show()
 * attaches the sheet and loads countries through CountryListLoader. The results go to the
 * CountryAdapter with the current selection added as a header row, while a MultipleStatusView
 * switches between loading, empty, error and content. dismiss() cancels the load, slides the sheet
 * out, detaches it after the animation and then reports onDismiss. The flags showing, dismissing
 * and loading prevent a double show, a double dismiss and overlapping loads.
 */
package com.uc.vmlite.ui.me.profile;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.Country;
import com.uc.vmlite.pickerview.listener.PickerCallback;
import com.uc.vmlite.widgets.recyclerview.WrapContentLinearLayoutManager;
import com.uc.vmlite.widgets.statelayout.MultipleStatusView;

import java.util.List;

public class CountryPickView implements OnClickListener, CountryListLoader.CountryLoadCallback {

    /**
     * Public so a caller can choose the host container; when it is null, show() falls back to the
     * Activity's android.R.id.content view.
     */
    public ViewGroup contentParent;
    private Context context;
    private View rootView;
    private PickerCallback pickerCallback;
    private RecyclerView recyclerView;
    private CountryAdapter adapter;
    private MultipleStatusView statusView;
    private Country selected;
    private CountryListLoader presenter;
    private boolean showing;
    private boolean dismissing;
    /**
     * True while a request is outstanding, so the empty and retry taps do not start a second load.
     */
    private boolean loading;

    public CountryPickView(Context context, PickerCallback pickCallback,
                           CountryAdapter.CountryClickListener listener) {
        this.context = context;
        this.pickerCallback = pickCallback;
        rootView = LayoutInflater.from(context).inflate(R.layout.me_profile_edit_country_pick_view, null);
        rootView.findViewById(R.id.country_close).setOnClickListener(this);

        statusView = (MultipleStatusView)rootView.findViewById(R.id.state_layout);
        statusView.setOnMultipleStatusListener(new MultipleStatusView.OnMultipleStatusListener() {
            // The empty state stands in for bad data: its message is replaced, and both the text
            // and the image retry the load.
            @Override public void onEmpty(View empty) {
                ((TextView) empty.findViewById(R.id.tv_message)).setText(R.string.g_data_error);
                empty.findViewById(R.id.tv_message).setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        if (!loading) {
                            loadData();
                        }
                    }
                });
                empty.findViewById(R.id.img_empty).setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        if (!loading) {
                            loadData();
                        }
                    }
                });
            }

            @Override
            public void onError(View retry) {
                retry.findViewById(R.id.tv_retry).setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        if (!loading) {
                            loadData();
                        }
                    }
                });
            }

            @Override
            public void onContent(View contentView) {
                recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_country);
            }
        });
        // Showing each state once lets the listener above wire the empty and error views and
        // assign recyclerView, which is used right below; content is shown last.
        statusView.showEmpty();
        statusView.showError();
        statusView.showContent();

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new CountryAdapter(listener);
        recyclerView.setAdapter(adapter);

        presenter = new CountryListLoader(this);
    }

    public void show(Country country) {
        if (isShowing()) {
            return;
        }
        showing = true;
        if (contentParent == null) {
            // This cast requires context to be an Activity when no parent was set.
            contentParent = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        }
        contentParent.addView(rootView);
        rootView.requestFocus();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
        rootView.startAnimation(animation);

        // Kept so the next successful load can put it at the top; null means no header row.
        selected = country;
        loadData();
    }

    public boolean isShowing() {
        // The flag covers the time after show() until removeFromParent clears it, including the
        // dismiss animation.
        return rootView.getParent() != null || showing;
    }

    private void loadData() {
        loading = true;
        statusView.showLoading();
        presenter.load(0);
    }

    protected void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        // Cancelling first stops late responses from reaching the adapter or the status view while
        // the sheet leaves.
        if (presenter != null) {
            presenter.cancel();
        }
        Animation animation = AnimationUtils.loadAnimation(context, R.anim
                .out_to_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeFromParent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(animation);
    }

    private void removeFromParent() {
        // Removal is posted rather than done inside onAnimationEnd, so the view leaves the
        // hierarchy on a later pass of the UI thread; resetting all three flags there lets the
        // picker be shown again.
        contentParent.post(new Runnable() {
            @Override
            public void run() {
                contentParent.removeView(rootView);
                showing = false;
                dismissing = false;
                loading = false;
                if (pickerCallback != null) {
                    pickerCallback.onDismiss(null);
                }
            }
        });
    }

    @Override
    public void onCountriesLoaded(List<Country> countries, int position) {
        loading = false;
        if (selected != null) {
            // show the current selection as the positioning header (-1)
            selected.itemType = -1;
            // This changes the caller's Country object, whose itemType stays -1 afterwards.
            countries.add(0, selected);
        }
        adapter.setItems(countries);
        // With a selection present the list is never empty, so the empty state appears only when
        // there is no selection and no country.
        if (adapter.isEmpty()) {
            statusView.showEmpty();
        } else {
            statusView.showContent();
        }
    }

    @Override
    public void onCountriesFailed(int position) {
        loading = false;
        // A failed reload keeps rows already on screen and shows the error view only when nothing
        // is listed.
        if (adapter.isEmpty()) {
            statusView.showError();
        } else {
            statusView.showContent();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.country_close) {
            dismiss();
        }
    }
}
