package com.uc.vmlite.widgets;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast with a custom view that never takes the caller down: a toast the system refuses to show
 * (a bad window token, a looperless thread) is dropped instead.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
