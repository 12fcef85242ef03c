/*
 * Links foreground-app changes to the floating ball through a lazily created singleton. The
 * singleton registers one listener on the shared ForegroundAppMonitor. On each change the listener
 * either opens the overlay permission screen or shows the ball for one hard-coded package and
 * hides it for any other. start and stop only forward to the monitor.
 */
package com.uc.vmlite.floatball;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class FloatBallManager2 {
    private ForegroundAppMonitor controller;

    private static volatile FloatBallManager2 instance;

    /**
     * The volatile field and double-checked lock create the manager once. Only the first caller's
     * context is kept, and later contexts are ignored.
     */
    public static FloatBallManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatBallManager2.class) {
                if (instance == null) {
                    instance = new FloatBallManager2(context);
                }
            }
        }
        return instance;
    }

    private FloatBallManager2(Context context) {
        controller = ForegroundAppMonitor.getInstance();
        controller.setListener(new ForegroundAppMonitor.ForegroundAppListener() {
            @Override
            public void onForegroundAppChanged(String packageName) {
                // Below Marshmallow the listener does nothing. While the permission is missing,
                // each foreground change opens the settings screen again, and NEW_TASK lets a
                // non-activity context start it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        if ("com.whatsapp".equals(packageName)) {
                            FloatBallManager.getInstance().show(context);
                        } else {
                            FloatBallManager.getInstance().hide();
                        }
                    }
                }
            }
        });
    }

    public void start() {
        controller.start();
    }

    public void stop() {
        controller.stop();
    }
}
