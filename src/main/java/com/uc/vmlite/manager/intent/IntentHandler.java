/*
 * process returns a bit-flag int read by AbstractIntentHandler.isHandled and isRedirect.
 */
package com.uc.vmlite.manager.intent;

import android.content.Intent;

public interface IntentHandler {

    int process(Intent intent);
}
