package com.uc.vmlite.common;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.uc.vmlite.manager.DialogHelper;

/**
 * Base fragment giving subclasses a Handler and a DialogHelper. Each root view is made to fit
 * system windows.
 */
public class BaseFragment extends Fragment {

    protected Handler handler;
    protected DialogHelper helper;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        handler = new Handler();
        helper = new DialogHelper(j());
    }

    @Override
    public void B() {
        super.B();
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
