/*
 * Base activity that records its current lifecycle stage and clears a process-wide first-launch
 * flag on the first resume.
 */
package com.uc.vmlite.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class SuperBaseActivity extends FragmentActivity{

    /**
     * 是否是首次启动
     */
    public static boolean sFirstLaunch = true;

    /**
     * Set before each super call, so code running inside the superclass callback already sees the
     * new stage; null before onCreate.
     */
    ActivityState mLifecycleState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLifecycleState = ActivityState.CREATE;
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        mLifecycleState = ActivityState.START;
        System.currentTimeMillis();
        super.onStart();
    }

    @Override
    protected void onResume() {
        mLifecycleState = ActivityState.RESUME;
        super.onResume();
        // Static, so the first resume of any subclass instance clears it for the whole process,
        // and nothing here sets it back to true.
        if (sFirstLaunch) {
            sFirstLaunch = false;
        }
    }

    @Override
    protected void onPause() {
        mLifecycleState = ActivityState.PAUSE;
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLifecycleState = ActivityState.STOP;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLifecycleState = ActivityState.DESTROY;
        super.onDestroy();
    }

    public ActivityState getLifecycleState() {
        return mLifecycleState;
    }
}
