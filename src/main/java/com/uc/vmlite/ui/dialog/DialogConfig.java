/*
 * Holds the settings for a common dialog. These cover which parts are visible (close button,
 * background image, title, content, two first-line buttons and a second-line action), their texts,
 * text sizes and colors, click and dialog listeners, and cancel behaviour. Instances are made
 * through the nested Builder, whose build copies its current values into a new config through the
 * package-private constructor. The config has package-private getters and no setters, so code in
 * this package such as DialogHelper reads it when filling a dialog. Text sizes and colors equal to
 * Integer.MAX_VALUE mean unset and leave the layout's own styling in place.
 */
package com.uc.vmlite.ui.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

public class DialogConfig {
    /**
     * The constructor always overwrites the initial values on these fields; the defaults that take
     * effect are the Builder's.
     */
    private boolean showCloseButton = false;
    private View.OnClickListener closeListener;

    private boolean showBgImage = false;
    /**
     * Used only when showBgImage is true; an empty URL keeps the image view visible but loads
     * nothing.
     */
    private String bgImageUrl = "";

    private boolean showTitle = false;
    private String title = "";

    private boolean showContent = false;
    private String content = "";

    private boolean showYesButton = false;
    private String yesText = "";
    /**
     * Applied as a pixel size; Integer.MAX_VALUE marks it as not set.
     */
    private int yesTextSize;
    /**
     * Color int; Integer.MAX_VALUE marks it as not set, so the layout's color stays.
     */
    private int yesTextColor;
    private View.OnClickListener yesListener;

    private boolean showNoButton = false;
    private String noText = "";
    private int noTextSize;
    private int noTextColor;
    private View.OnClickListener noListener;

    /**
     * Third clickable text, with its own size, color and listener, handled like the two buttons.
     */
    private boolean showSecondLine = false;
    private String secondLineText = "";
    private int secondLineTextSize;
    private int secondLineTextColor;
    private View.OnClickListener secondLineListener;

    /**
     * These are set on the dialog only when non-null, so a null here keeps whatever listener the
     * dialog already had.
     */
    private DialogInterface.OnShowListener showListener;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Both default to true in the Builder; false for cancelable also stops the back key from
     * cancelling.
     */
    private boolean cancelable;
    private boolean cancelOnTouchOutside;

    /**
     * Package-private, so code outside this package gets a config only from Builder.build.
     * Listener objects are shared with the builder, not copied.
     */
    DialogConfig(Builder builder) {
        this.showCloseButton = builder.showCloseButton;
        this.closeListener = builder.closeListener;

        this.showBgImage = builder.showBgImage;
        this.bgImageUrl = builder.bgImageUrl;

        this.showTitle = builder.showTitle;
        this.title = builder.title;

        this.showContent = builder.showContent;
        this.content = builder.content;

        this.showYesButton = builder.showYesButton;
        this.yesText = builder.yesText;
        this.yesTextSize = builder.yesTextSize;
        this.yesTextColor = builder.yesTextColor;
        this.yesListener = builder.yesListener;

        this.showNoButton = builder.showNoButton;
        this.noText = builder.noText;
        this.noTextSize = builder.noTextSize;
        this.noTextColor = builder.noTextColor;
        this.noListener = builder.noListener;

        this.showSecondLine = builder.showSecondLine;
        this.secondLineText = builder.secondLineText;
        this.secondLineTextSize = builder.secondLineTextSize;
        this.secondLineTextColor = builder.secondLineTextColor;
        this.secondLineListener = builder.secondLineListener;

        this.showListener = builder.showListener;
        this.dismissListener = builder.dismissListener;
        this.cancelListener = builder.cancelListener;

        this.cancelable = builder.cancelable;
        this.cancelOnTouchOutside = builder.cancelOnTouchOutside;
    }

    /**
     * Getters are visible only within this package and just return the values captured at build
     * time.
     */
    boolean getShowCloseButton() {
        return showCloseButton;
    }

    View.OnClickListener getCloseListener() {
        return closeListener;
    }

    boolean getShowBgImage() {
        return showBgImage;
    }

    String getBgImageUrl() {
        return bgImageUrl;
    }

    boolean getShowTitle() {
        return showTitle;
    }

    String getTitle() {
        return title;
    }

    boolean getShowContent() {
        return showContent;
    }

    String getContent() {
        return content;
    }

    boolean getShowYesButton() {
        return showYesButton;
    }

    String getYesText() {
        return yesText;
    }

    /**
     * Returns Integer.MAX_VALUE when no size was set; callers test for it before applying.
     */
    int getYesTextSize() {
        return yesTextSize;
    }

    int getYesTextColor() {
        return yesTextColor;
    }

    View.OnClickListener getYesListener() {
        return yesListener;
    }

    boolean getShowNoButton() {
        return showNoButton;
    }

    String getNoText() {
        return noText;
    }

    int getNoTextSize() {
        return noTextSize;
    }

    int getNoTextColor() {
        return noTextColor;
    }

    View.OnClickListener getNoListener() {
        return noListener;
    }

    boolean getShowSecondLine() {
        return showSecondLine;
    }

    String getSecondLineText() {
        return secondLineText;
    }

    int getSecondLineTextSize() {
        return secondLineTextSize;
    }

    int getSecondLineTextColor() {
        return secondLineTextColor;
    }

    View.OnClickListener getSecondLineListener() {
        return secondLineListener;
    }

    DialogInterface.OnShowListener getShowListener() {
        return showListener;
    }

    DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    DialogInterface.OnCancelListener getCancelListener() {
        return cancelListener;
    }

    boolean getCancelable() {
        return cancelable;
    }

    boolean getCancelOnTouchOutside() {
        return cancelOnTouchOutside;
    }

    /**
     * Summarizes only the visibility and cancel flags, for example "[common dialog config", a
     * newline, then " close button show false, bg image show true, ..."; texts, styling and
     * listeners are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[common dialog config");
        builder.append("\n").append(" close button show ").append(showCloseButton);
        builder.append(", ").append("bg image show ").append(showBgImage);
        builder.append(", ").append("title show ").append(showTitle);
        builder.append(", ").append("content show ").append(showContent);
        builder.append(", ").append("yes button show ").append(showYesButton);
        builder.append(", ").append("no button show ").append(showNoButton);
        builder.append(", ").append("is cancelable ").append(cancelable);
        builder.append(", ").append("is cancel touch outside ").append(cancelOnTouchOutside);
        return builder.toString();
    }

    /**
     * Mutable builder. Each setter returns this for chaining, and build can be called more than
     * once, with each call taking a snapshot of the current values.
     */
    public static class Builder {
        private boolean showCloseButton = false;
        private View.OnClickListener closeListener;

        private boolean showBgImage = false;
        private String bgImageUrl = "";

        private boolean showTitle = false;
        private String title = "";

        private boolean showContent = false;
        private String content = "";

        private boolean showYesButton = false;
        private String yesText = "";
        /**
         * Integer.MAX_VALUE is the not-set sentinel, so a real size or color of exactly that value
         * cannot be requested.
         */
        private int yesTextSize = Integer.MAX_VALUE;
        private int yesTextColor = Integer.MAX_VALUE;
        private View.OnClickListener yesListener;

        private boolean showNoButton = false;
        private String noText = "";
        private int noTextSize = Integer.MAX_VALUE;
        private int noTextColor = Integer.MAX_VALUE;
        private View.OnClickListener noListener;

        private boolean showSecondLine = false;
        private String secondLineText = "";
        private int secondLineTextSize = Integer.MAX_VALUE;
        private int secondLineTextColor = Integer.MAX_VALUE;
        private View.OnClickListener secondLineListener;

        private DialogInterface.OnShowListener showListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;

        /**
         * Unlike the visibility flags, both cancel options start enabled.
         */
        private boolean cancelable = true;
        private boolean cancelOnTouchOutside = true;

        public Builder setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setShowBgImage(boolean showBgImage) {
            this.showBgImage = showBgImage;
            return this;
        }

        public Builder setBgImageUrl(String bgImageUrl) {
            this.bgImageUrl = bgImageUrl;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShowContent(boolean showContent) {
            this.showContent = showContent;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setShowYesButton(boolean showYesButton) {
            this.showYesButton = showYesButton;
            return this;
        }

        /**
         * Null or empty text is ignored and the previous value kept: setYesText("OK") followed by
         * setYesText("") leaves "OK".
         */
        public Builder setYesText(String yesText) {
            if (!TextUtils.isEmpty(yesText)) {
                this.yesText = yesText;
            }
            return this;
        }

        public Builder setYesTextSize(int yesTextSize) {
            this.yesTextSize = yesTextSize;
            return this;
        }

        public Builder setYesListener(View.OnClickListener yesListener) {
            this.yesListener = yesListener;
            return this;
        }

        public Builder setShowNoButton(boolean showNoButton) {
            this.showNoButton = showNoButton;
            return this;
        }

        /**
         * Same rule as for the yes text: empty or null input keeps the earlier text.
         */
        public Builder setNoText(String noText) {
            if (!TextUtils.isEmpty(noText)) {
                this.noText = noText;
            }
            return this;
        }

        public Builder setNoTextSize(int noTextSize) {
            this.noTextSize = noTextSize;
            return this;
        }

        public Builder setNoTextColor(int noTextColor) {
            this.noTextColor = noTextColor;
            return this;
        }

        public Builder setNoListener(View.OnClickListener noListener) {
            this.noListener = noListener;
            return this;
        }

        public Builder setShowSecondLine(boolean showSecondLine) {
            this.showSecondLine = showSecondLine;
            return this;
        }

        public Builder setSecondLineText(String secondLineText) {
            if (!TextUtils.isEmpty(secondLineText)) {
                this.secondLineText = secondLineText;
            }
            return this;
        }

        public Builder setSecondLineTextSize(int secondLineTextSize) {
            this.secondLineTextSize = secondLineTextSize;
            return this;
        }

        public Builder setSecondLineTextColor(int secondLineTextColor) {
            this.secondLineTextColor = secondLineTextColor;
            return this;
        }

        public Builder setSecondLineListener(View.OnClickListener secondLineListener) {
            this.secondLineListener = secondLineListener;
            return this;
        }

        /**
         * DialogHelper applies this only when it is non-null.
         */
        public Builder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Passed to Dialog.setCancelable when the dialog is filled.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Passed to Dialog.setCanceledOnTouchOutside; defaults to true.
         */
        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        /**
         * Copies the current builder values, so later setter calls do not change configs already
         * built.
         */
        public DialogConfig build() {
            return new DialogConfig(this);
        }
    }
}
