package com.uc.vmlite.pickerview;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The look and placement of a picker, set through its builder.
 */
class PickerConfig {
    final Context context;
    boolean centerLabel = true;
    int dividerType;
    int contentSize = 18;
    int backgroundId = 0x66000000;
    ViewGroup decorView;
    int dividerColor = 0xFFD5D5D5;
    int submitColor = 0xFF057DFF;
    int textColorCenter = 0xFF2A2A2A;
    int textColorOut = 0xFFA8A8A8;
    float lineSpacingMultiplier = 1.6f;
    boolean dialog;

    PickerConfig(Context context) {
        this.context = context;
    }

    /** Settings shared by every picker's builder; each setter returns the builder itself. */
    @SuppressWarnings("unchecked")
    abstract static class Builder<B extends Builder<B>> {
        final PickerConfig config;

        Builder(Context context) {
            config = new PickerConfig(context);
        }

        /** Whether a wheel's label shows only beside the selected row (true) or on every row. */
        public B isCenterLabel(boolean centerLabel) {
            config.centerLabel = centerLabel;
            return (B) this;
        }

        /** 0: the divider lines span the wheel; 1: they span the selected text. */
        public B setDividerType(int dividerType) {
            config.dividerType = dividerType;
            return (B) this;
        }

        /** Text size of the wheels, in sp. */
        public B setContentSize(int contentSize) {
            config.contentSize = contentSize;
            return (B) this;
        }

        /** Colour of the dim mask behind the picker; 0 for none. */
        public B setBackgroundId(int backgroundId) {
            config.backgroundId = backgroundId;
            return (B) this;
        }

        /** Where a picker that is not a dialog is added; null for the activity's window. */
        public B setDecorView(ViewGroup decorView) {
            config.decorView = decorView;
            return (B) this;
        }

        public B setDividerColor(int dividerColor) {
            config.dividerColor = dividerColor;
            return (B) this;
        }

        public B setSubmitColor(int submitColor) {
            config.submitColor = submitColor;
            return (B) this;
        }

        public B setTextColorCenter(int textColorCenter) {
            config.textColorCenter = textColorCenter;
            return (B) this;
        }

        public B setTextColorOut(int textColorOut) {
            config.textColorOut = textColorOut;
            return (B) this;
        }

        /** Row height as a multiple of the text size. */
        public B setLineSpacingMultiplier(float lineSpacingMultiplier) {
            config.lineSpacingMultiplier = lineSpacingMultiplier;
            return (B) this;
        }

        /** Shows the picker in a dialog at the bottom of the screen instead of in decorView. */
        public B isDialog(boolean dialog) {
            config.dialog = dialog;
            return (B) this;
        }
    }
}
