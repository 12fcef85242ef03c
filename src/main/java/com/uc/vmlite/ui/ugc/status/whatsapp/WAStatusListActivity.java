/*
 * Activity that passes its whole lifecycle to a WaStatusListController. It creates the controller
 * in onCreate and forwards onCreate, onStart, onStop and onDestroy, each after the framework's own
 * handling. The later forwards rely on onCreate having assigned the controller.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.os.Bundle;

import com.uc.vmlite.common.BaseFragmentActivity;

public class WAStatusListActivity extends BaseFragmentActivity {
  private WaStatusListController presenter;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenter = new WaStatusListController(this);
    presenter.onCreate(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    presenter.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    presenter.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.onDestroy();
  }
}
