package com.uc.vmlite.common;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.uc.vmlite.manager.DialogHelper;

/**
 * Base fragment giving subclasses a Handler and a DialogHelper, and telling them when the user
 * starts or stops seeing them. Each root view is made to fit system windows.
 */
public class BaseFragment extends Fragment {

    protected Handler handler;
    protected DialogHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        helper = new DialogHelper(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibilityChanged(isFragmentVisible());
    }

    @Override
    public void onPause() {
        super.onPause();
        onVisibilityChanged(isFragmentVisible());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            onVisibilityChanged(isFragmentVisible());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(isFragmentVisible());
    }

    /**
     * Called on resume and pause and whenever the fragment is shown, hidden or its user-visible
     * hint changes, with whether the user can now see it.
     */
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Resumed, not hidden, and marked visible to the user (a pager marks only its current page).
     */
    public boolean isFragmentVisible() {
        return isResumed() && !isHidden() && getUserVisibleHint();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fragments without a view get no fitsSystemWindows change.
        if (view != null) {
            view.setFitsSystemWindows(true);
        }
    }
}
