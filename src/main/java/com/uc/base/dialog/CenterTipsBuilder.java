/*
 * Creates a CenterTipsDialog as soon as the builder is built and passes message settings on to it.
 * The nested Builder puts together one ButtonInfo with a text resource and a click listener.
 */
package com.uc.base.dialog;

import android.content.Context;

public class CenterTipsBuilder extends DialogBuilder {
    @Override
    protected BaseDialog createDialog(Context context) {
        return newTipsDialog(context);
    }

    public CenterTipsBuilder(Context context) {
        super(context);
    }

    /**
     * Subclasses override this to supply their own dialog; it is called from the DialogBuilder
     * constructor, before the subclass's fields are set.
     */
    protected CenterTipsDialog newTipsDialog(Context context) {
        return new CenterTipsDialog(context);
    }

    public CenterTipsBuilder setMessage(int res) {
        ((CenterTipsDialog) dialog).setMessage(res);
        return this;
    }

    public static class Builder {
        private CenterTipsDialog.ButtonInfo params;

        private Builder() {
            params = new CenterTipsDialog.ButtonInfo();
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setTextRes(int res) {
            params.textRes = res;
            return this;
        }

        public Builder setListener(CenterTipsDialog.OnButtonClickListener listener) {
            params.listener = listener;
            return this;
        }

        /**
         * Returns the same instance every time, so setters called after build change a ButtonInfo
         * that has already been handed out.
         */
        public CenterTipsDialog.ButtonInfo build() {
            return params;
        }
    }
}
