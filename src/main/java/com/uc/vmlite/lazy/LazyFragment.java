/*
 * Defers loadData until the fragment has a view and is visible to the user, and runs it once per
 * view lifetime. After that it reports visibility changes through onVisible and onHidden, which
 * keep the visible flag that onResume and onPause consult.
 */
package com.uc.vmlite.lazy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class LazyFragment extends Fragment {

    private boolean viewCreated = false;
    protected boolean dataLoaded = false;
    private boolean visible = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Posted so the check runs after this call returns, letting subclasses finish their own
        // view setup first.
        view.post(() -> loadIfReady());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Reset so a recreated view loads its data again.
        dataLoaded = false;
        visible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewCreated && dataLoaded && getUserVisibleHint() && !visible) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewCreated && dataLoaded && visible) {
            onHidden();
        }
    }

    private void loadIfReady() {
        if (!viewCreated) {
            return;
        }
        if (getUserVisibleHint()) {
            if (!dataLoaded) {
                loadData();
                // Set after loadData returns, so loadData itself still sees false.
                dataLoaded = true;
            }
            onVisible();
        } else if (dataLoaded) {
            onHidden();
        }
    }

    /**
     * Overrides must call super, or the visible flag that onResume and onPause check goes stale.
     */
    protected void onVisible() {
        visible = true;
    }

    protected void onHidden() {
        visible = false;
    }

    protected void loadData() {
    }

    public boolean isPreloadEnabled() {
        return false;
    }
}
