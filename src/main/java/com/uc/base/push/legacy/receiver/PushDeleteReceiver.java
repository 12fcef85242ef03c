/*
 * For the push-cancel action only, reads the FcmPushData extra stored under
 * PushConstants.SOURCE_NAME and reports a push deletion. Other actions are ignored, and any
 * failure, including an extra of the wrong type, is printed and swallowed.
 */
package com.uc.base.push.legacy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uc.base.push.PushConstants;
import com.uc.base.push.gcm.GcmReporter;
import com.uc.base.push.gcm.fcm.FcmPushData;

public class PushDeleteReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      String action = intent.getAction();
      if ("com.uc.vmlite.intent.action.push.cancel".equals(action)) {
        GcmReporter.reportPushDelete((FcmPushData) intent.getSerializableExtra(PushConstants.SOURCE_NAME));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
