package com.uc.vmlite.ui.ugc.userinfo.presenter;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * A page of the user info container: it puts its view into the container and follows the
 * container's lifecycle, its resume and pause, and the profile opening and closing.
 */
public interface Presenter {

    void attachView(ViewGroup container);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onProfileEnter();

    void onProfileExit();
}
