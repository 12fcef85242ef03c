/*
 * Holds a comment's text and the text to display; setTextWithFallback copies the text into the
 * display text only while the display text is still empty.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

import android.text.TextUtils;

class CommentTextPair {
    private String text = "";
    private String displayText = "";

    void setText(String text) {
        this.text = text;
    }

    void setDisplayText(String text) {
        this.displayText = text;
    }

    void setTextWithFallback(String text) {
        setText(text);
        if (TextUtils.isEmpty(displayText)) {
            displayText = text;
        }
    }

    String getDisplayText() {
        return displayText;
    }


}
