/*
 * Hosts one of two list screens in R.id.container, chosen by the tab index in the launching
 * intent. Tab 0 shows FollowSearchFragment with the refer tag as its source; any other value shows
 * FollowerListFragment. start() builds that intent. onKeyDown lets the back key leave search mode
 * on tab 0 before the key falls through to default handling.
 */
package com.uc.vmlite.ui.ugc.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseFragmentActivity;

public class UGCMeFollowActivity extends BaseFragmentActivity {
    private int tabIndex = 0;
    /**
     * Overwritten in onCreate by the "refer" extra, which is null when the intent lacks it.
     */
    private String refer = ""; 

    public static void start(Context context, int tab, String referTag) {
        Intent intent = new Intent(context, UGCMeFollowActivity.class);
        intent.putExtra("key_tab_index", tab);
        intent.putExtra("refer", referTag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_follow_activity);
        // A missing tab extra defaults to 0, the follow-search tab.
        tabIndex = getIntent().getIntExtra("key_tab_index", 0);
        refer = getIntent().getStringExtra("refer");
        initFragment();
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (tabIndex == 0) {
            // The tag lookup keeps a second copy from being added when one is already present; in
            // that case followFragment refers to the existing copy.
            followFragment = (FollowSearchFragment) fragmentManager.findFragmentByTag(FollowSearchFragment.class.getSimpleName());
            if (followFragment == null) {
                followFragment = new FollowSearchFragment();
                followFragment.setSource(refer);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container, followFragment, FollowSearchFragment.class.getSimpleName());
                transaction.commit();
            }
        } else {
            // The same tag check guards the follower tab; fansFragment is assigned only when a new
            // fragment is created here.
            if (fragmentManager.findFragmentByTag(FollowerListFragment.class.getSimpleName()) == null) {
                fansFragment = new FollowerListFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container, fansFragment, FollowerListFragment.class.getSimpleName());
                transaction.commit();
            }
        }
    }


    private FollowSearchFragment followFragment;
    private FollowerListFragment fansFragment;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (tabIndex == 0) {
            // On tab 0, back while search mode is on closes the search and consumes the key;
            // otherwise the key goes to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && followFragment != null && followFragment.isSearchMode()) {
                followFragment.hideSearch();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
