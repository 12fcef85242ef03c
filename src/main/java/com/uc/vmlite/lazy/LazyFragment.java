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
        view.post(() -> loadIfReady());
    }

    @Override
    public void f() {
        super.f();
        viewCreated = false;
        dataLoaded = false;
        visible = false;
    }

    @Override
    public void f(boolean isVisibleToUser) {
        super.f(isVisibleToUser);
        loadIfReady();
    }

    @Override
    public void z() {
        super.z();
        if (viewCreated && dataLoaded && x() && !visible) {
            onVisible();
        }
    }

    @Override
    public void A() {
        super.A();
        if (viewCreated && dataLoaded && visible) {
            onHidden();
        }
    }

    private void loadIfReady() {
        if (!viewCreated) {
            return;
        }
        if (x()) {
            if (!dataLoaded) {
                loadData();
                dataLoaded = true;
            }
            onVisible();
        } else if (dataLoaded) {
            onHidden();
        }
    }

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
