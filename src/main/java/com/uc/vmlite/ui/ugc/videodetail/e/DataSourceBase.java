/*
 * Base data source that keeps a list of listeners and passes each state change to every one of
 * them; subclasses supply size, items and position. hasMore returns false by default and the
 * lifecycle hooks do nothing.
 */
package com.uc.vmlite.ui.ugc.videodetail.e;

import com.uc.vmlite.common.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: videos data source.
 */

public abstract class DataSourceBase<T> implements DataSource<T> {
    private List<DataSourceListener> listeners = new ArrayList<>();

    protected void notifyLoadStarted() {
        for (DataSourceListener listener : listeners) {
            listener.onLoadStarted();
        }
    }

    protected void notifyError(Exception e) {
        for (DataSourceListener listener : listeners) {
            listener.onError(e);
        }
    }

    protected void notifyProgress(int progress, int total) {
        for (DataSourceListener listener : listeners) {
            listener.onProgress(progress, total);
        }
    }

    protected void notifyDataChangedSafe() {
        // Only this fan-out is guarded: the first listener that throws ends the loop, later
        // listeners miss the update and the message is logged. The other notify methods let
        // exceptions propagate.
        try {
            for (DataSourceListener listener : listeners) {
                listener.notifyDataChanged();
            }
        } catch (Exception e) {
            Analytics.getInstance().logEvent("notify_error", "msg", e.getMessage());
        }
    }

    @Override
    public void addListener(DataSourceListener listener) {
        // Duplicates are ignored, so each listener gets each event once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(DataSourceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

}
