/*
 * Entry point that returns a builder for a centered tips dialog in two-button mode.
 */
package com.uc.base.dialog;

import android.content.Context;

public final class DialogFactory {
    public static TwoButtonBuilder create(Context context) {
        return new TwoButtonBuilder(context);
    }
}
