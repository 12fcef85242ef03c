/*
 * Hosts the push popup and forwards its lifecycle to a PopupPresenter. onCreate inflates the
 * layout and lets the presenter read the launch intent. onNewIntent passes on a replacement
 * intent, and back press and finish trigger close reporting. Callers launch it through start,
 * which packs the push data and the source into extras and swallows any launch failure.
 */
package com.uc.base.push.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.uc.base.push.bean.AbsPushData;
import com.uc.vmlite.R;

public class PopupActivity extends Activity {

  private PopupPresenter presenter;

  public static void start(Context context, AbsPushData data, String popSource) {
    //noinspection CatchMayIgnoreException
    try {
      Intent intent = new Intent(context, PopupActivity.class);
      // SINGLE_TOP with CLEAR_TOP reuses a popup that is already running, so new data arrives
      // through onNewIntent instead of a second screen being stacked. NEW_TASK allows a context
      // that is not an activity to start it.
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
              | Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      intent.putExtra("extra_content", data);
      intent.putExtra("extra_source", popSource);
      context.startActivity(intent);
    } catch (Throwable t) {
    }
  }

  @Override
  protected void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    setContentView(R.layout.activity_popup);

    presenter = new PopupPresenter(this);
    presenter.onCreate(savedInstance);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent so that later getIntent calls see the new data.
    setIntent(intent);
    presenter.handleIntent(intent, false);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    presenter.handleBackPressed();
  }

  @Override
  public void finish() {
    super.finish();

    presenter.handleFinish();
  }
}
