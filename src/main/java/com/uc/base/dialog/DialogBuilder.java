/*
 * Base builder that creates its dialog once, in the constructor; getDialog and build both return
 * that same instance.
 */
package com.uc.base.dialog;

import android.content.Context;

public abstract class DialogBuilder <T extends BaseDialog>{
    protected T dialog;

    public DialogBuilder(Context context) {
         // createDialog runs here, before any subclass field is initialised.
         dialog = createDialog(context);
    }

    public T getDialog() {
        return dialog;
    }

    public T build() {
        return dialog;
    }

    abstract protected T createDialog(Context context);

}
