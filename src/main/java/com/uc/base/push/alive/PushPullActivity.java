/*
 * A throwaway activity that starts the push service and finishes within onCreate. It shrinks its
 * window to 1x1 at the bottom of the screen. It then works out a source tag from the launching
 * intent and passes it to PushAliveHelper.startPushService. The tag is the info query parameter of
 * a data URI whose type is push, or else the "source" string extra.
 */
package com.uc.base.push.alive;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.uc.vmlite.utils.TextFormatUtils;

public class PushPullActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.configureWindow();
        this.pullPushData();
        // Finishing inside onCreate keeps the activity from remaining in the back stack after the
        // service request.
        this.finish();
    }

    /**
     * A 1x1 window with no padding at the bottom of the screen, shown only until
     * finish().
     */
    private void configureWindow() {
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = 1;
        layoutParams.height = 1;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    private void pullPushData() {
        PushAliveHelper.startPushService(this.getApplicationContext(), resolveSource());
    }

    private String resolveSource() {
        String source = this.parseUriSource();
        if (TextUtils.isEmpty(source)) {
            source = this.getIntentSource();
        }
        return source;
    }

    private String parseUriSource() {
        String uriStr = this.getIntent().getDataString();
        if (TextUtils.isEmpty(uriStr)) {
            return "";
        } else {
            Uri uri = Uri.parse(uriStr);
            String type = TextFormatUtils.nullToEmpty(uri.getQueryParameter("type"));
            String info = TextFormatUtils.nullToEmpty(uri.getQueryParameter("info"));
            // The type match ignores case, so type=PUSH is also accepted; info may still be ""
            // when the parameter is missing.
            return !TextUtils.isEmpty(type) && type.equalsIgnoreCase("push") ? info : "";
        }
    }

    private String getIntentSource() {
        return this.getIntent().getStringExtra("source");
    }
}
