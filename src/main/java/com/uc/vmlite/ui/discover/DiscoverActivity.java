/*
 * Hosts the discover screen: it builds a DiscoverPresenter from the intent's "refer" extra, shows
 * the presenter's view, and forwards create, resume, pause, destroy and back-key events to it,
 * while the presenter's exit callback finishes the activity.
 */
package com.uc.vmlite.ui.discover;

import android.os.Bundle;

import com.uc.vmlite.common.BaseActivity;

public class DiscoverActivity extends BaseActivity {
  private DiscoverPresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String refer = getIntent().getStringExtra("refer");
    presenter = new DiscoverPresenter(this, refer);
    setContentView(presenter.getView());
    presenter.setExitListener(this::finish);
    presenter.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    presenter.onStart();
  }

  @Override
  protected void onPause() {
    presenter.onStop();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    presenter.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // super is not called here, so the activity closes only through the presenter's exit listener,
    // which finish was bound to in onCreate.
    presenter.onBackKeyPressed();
  }
}
