/*
 * Connects the MV list screen: it builds a RecordMVListModel and a RecordMVView, sends the view's
 * refresh, retry, load-more and back actions to the model or the activity, and draws the model's
 * updates. On create it subscribes its observer and schedules a non-forced first load 300 ms
 * later, so a cached first page can be used. Refresh and retry from the view force a network load.
 * Start and stop toggle the visible flag, and destroy unsubscribes and clears the shared
 * WebpFramePlayHelper.
 */
package com.uc.vmlite.mv;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.net.model.RecordMVInfo;
import com.uc.vmlite.record.RecordCallback;
import com.elverix.base.app.AppContext;
import com.elverix.base.util.CommonUtils;

import java.util.List;

public class RecordMVPresenter extends LifecyclePresenter {
    private RecordMVView mvView;
    private Activity activity;
    private RecordMVListModel listModel;

    private boolean created = false;
    private boolean visible = false;
    private RecordCallback recordListener;

    private Observer<ValueHolder<List<RecordMVInfo>>> mvListObserver = new Observer<ValueHolder<List<RecordMVInfo>>>() {
        @Override
        public void onChanged(ValueHolder<List<RecordMVInfo>> valueHolder) {
            handleList(valueHolder);
        }

        // The refresh indicator is stopped first in every case. A non-empty list goes to setData
        // with the first-page flag. An empty result at position 1 shows the empty state; an empty
        // result on a later page only stops the indicator.
        public void handleList(ValueHolder<List<RecordMVInfo>> holder) {
            mvView.stopRefresh();
            if (holder != null) {
                if (!CommonUtils.isEmpty(holder.value)) {
                    mvView.setData(holder.value, holder.enabled);
                } else {
                    if (holder.position == 1)
                        mvView.showEmptyState();
                }
            }
        }
    };

    public RecordMVPresenter(Activity activity) {
        this.activity = activity;

        listModel = new RecordMVListModel();
        mvView = new RecordMVView(activity);
        mvView.setRecordMVViewCallback(new RecordMVView.RecordMVCallback() {
            @Override
            public void onRefresh() {
                // Forced, so the cached first page is bypassed and the network is asked again.
                listModel.refresh(true);
            }

            @Override
            public void onBackClick() {
                if (activity != null) activity.finish();
            }

            @Override
            public void onRetryClick() {
                listModel.refresh(true);
            }

            @Override
            public int loadMore() {
                // Passes tryLoadMore's 0, 1 or 2 status to the view unchanged.
                return listModel.tryLoadMore();
            }
        });
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        created = true;
        listModel.observe(this, mvListObserver);
        // Runs on the main thread after the observer is attached, so the first result is not
        // missed.
        AppContext.postDelayed(() -> refreshList(), 300L);
    }

    private void refreshList() {
        listModel.refresh(false);
    }

    @Override
    protected void onStartImpl() {
        visible = true;
    }

    @Override
    protected void onStopImpl() {
        visible = false;
    }

    public View getView() {
        return mvView;
    }

    public boolean isVisible() {
        return visible;
    }

    public void close() {
        activity.finish();
    }

    @Override
    public void onDestroyImpl() {
        listModel.unobserve();
        // Empties the singleton's played ids, items and playing item, so a later screen starts
        // with no state left over.
        WebpFramePlayHelper.getInstance().clear();
    }

    public void setRecordListener(RecordCallback listener) {
        recordListener = listener;
    }

    public void handleActivityResult(int requestCode, int resultCode) {
        // Only request code 4 with RESULT_OK passes OK back to the caller and closes the screen.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    public boolean isCreated() {
        return created;
    }
}
