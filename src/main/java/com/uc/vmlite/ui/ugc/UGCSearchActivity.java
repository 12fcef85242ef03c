/*
 * Shows the search screen: onCreate sets the layout and puts a UgcSearchFragment in
 * R.id.container, and onDestroy hides the soft keyboard.
 */
package com.uc.vmlite.ui.ugc;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseFragmentActivity;
import com.uc.vmlite.ui.ugc.search.UgcSearchFragment;
import com.uc.vmlite.utils.KeyboardUtils;

public class UGCSearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    private UgcSearchFragment mSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        onBackClicked();
        addSearchFragment();
    }

    private void addSearchFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager already holds the tagged fragment,
        // so no second copy is added; mSearchFragment then stays null.
        if (fragmentManager.findFragmentByTag(UgcSearchFragment.class.getSimpleName()) == null) {
            mSearchFragment = new UgcSearchFragment();
            FragmentTransaction f = fragmentManager.beginTransaction();
            f.replace(R.id.container, mSearchFragment, UgcSearchFragment.class.getSimpleName());
            f.commit();
        }
    }

    private void onBackClicked() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard so it does not stay open once the activity is gone.
        KeyboardUtils.hideActivityKeyboard(this);
    }
}
