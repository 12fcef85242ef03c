/*
 * Builder for a CenterTipsDialog in two-button mode. Negative and positive are mapped to the left
 * and right buttons, and the message setters return this builder type so calls can be chained.
 */
package com.uc.base.dialog;

import android.content.Context;

public class TwoButtonBuilder extends CenterTipsBuilder {

    @Override
    public CenterTipsBuilder setMessage(int res) {
        // Goes through setMessageAndReturn, whose super call reaches CenterTipsBuilder.setMessage,
        // so the call does not recurse.
        return setMessageAndReturn(res);
    }

    /**
     * The dialog is created in the super constructor, and two-button mode is then set on it
     * explicitly.
     */
    public TwoButtonBuilder(Context context) {
        super(context);
        ((CenterTipsDialog) dialog).setButtonMode(CenterTipsDialog.ButtonMode.TWO_BUTTON);
    }

    public TwoButtonBuilder setLeftButton(CenterTipsDialog.ButtonInfo info) {
        ((CenterTipsDialog) dialog).setLeftButton(info);
        return this;
    }

    public TwoButtonBuilder setRightButton(CenterTipsDialog.ButtonInfo info) {
        ((CenterTipsDialog) dialog).setRightButton(info);
        return this;
    }

    /**
     * Negative maps to the left button, positive to the right.
     */
    public TwoButtonBuilder setNegativeButton(CenterTipsDialog.ButtonInfo info) {
        return setLeftButton(info);
    }

    public TwoButtonBuilder setPositiveButton(CenterTipsDialog.ButtonInfo info) {
        return setRightButton(info);
    }

    public TwoButtonBuilder setTips(int res) {
        return setMessageAndReturn(res);
    }

    public TwoButtonBuilder setMessageAndReturn(int res) {
        super.setMessage(res);
        return this;
    }

}
