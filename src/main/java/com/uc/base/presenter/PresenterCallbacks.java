/*
 * The four lifecycle calls that a host passes on to its presenter.
 */
package com.uc.base.presenter;

import android.os.Bundle;

public interface PresenterCallbacks {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onStop();

    void onDestroy();

}
