/*
 * Transparent fragment host whose launch intent is handed to EditLauncher on creation; it forwards
 * activity results to its first fragment and lets that fragment suppress back presses.
 */
package com.uc.vmlite.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.uc.vmlite.common.BaseFragmentActivity;
import com.uc.vmlite.lazy.LazyFragment;
import com.uc.vmlite.launcher.EditLauncher;
import com.elverix.base.util.CommonUtils;

import java.util.List;

public class ElveRixActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditLauncher.startFromIntent(this, getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchResultToFragment(requestCode, resultCode, data);
    }

    /**
     * Only the first fragment in the manager's list receives the result; with no fragments the
     * result is dropped.
     */
    private void dispatchResultToFragment(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!CommonUtils.isEmpty(fragments)) {
            fragments.get(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Back is ignored while the first fragment is a LazyFragment with preloading enabled; any
        // other case, including having no fragments, falls through to the default behaviour.
        if (CommonUtils.isEmpty(fragments) || !(fragments.get(0) instanceof LazyFragment) || !(((LazyFragment) fragments.get(0)).isPreloadEnabled())) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isTransparentTheme() {
        return true;
    }
}
