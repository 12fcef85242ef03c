/*
 * An EditText that shows known bracketed emoji keys as inline images and keeps them whole during
 * clipboard edits. setText sends each string through EmojiParser, so text containing a known key
 * is shown with image spans. onSelectionChanged keeps the last non-empty selection. When the text
 * holds a bracket, copy and cut use that selection with findStart and findEnd to widen the
 * clipboard range, so a partly selected key is taken in full. Paste rebuilds the text so that
 * pasted keys turn into images.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class EmojiEditText extends EditText {
    private int selStart = -1;
    private int selEnd = -1;

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The default handler runs first. So for copy and cut, the clipboard already holds the
        // plain selected text when the helpers read it, and for cut that text is already gone from
        // the field.
        boolean isProcessed = super.onTextContextMenuItem(id);
        if (!hasEmojiTag()) {
            return isProcessed;
        }

        if (id == android.R.id.paste) {
            restoreText();
            isProcessed = true;
        } else if (id == android.R.id.copy) {
            copyEmoji();
            isProcessed = true;
        } else if (id == android.R.id.cut) {
            cutEmoji();
            isProcessed = true;
        }
        return isProcessed;
    }

    @Override
    public void setText(CharSequence s, TextView.BufferType type) {
        String content = s.toString();
        if (EmojiParser.containsEmoji(content)) {
            s = EmojiParser.replaceWithImages(getContext(), getTextSize(), content);
        }
        super.setText(s, type);
    }

    private void restoreText() {
        int cursorPos = getSelectionStart();
        // Setting the same string again sends it back through setText, so keys that arrived by
        // paste become images. The cursor index is read before and applied again after.
        setText(getText().toString());
        setSelection(cursorPos);
    }

    private void copyEmoji() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primary = clipboardManager.getPrimaryClip();
        ClipData.Item item = primary.getItemAt(0);
        String pasteContent = item.getText().toString();
        // Example: the content is "hi [grin] yo" and "gr" is selected (4 to 6). The copied text
        // has no '[', so findStart scans back from 4 and finds '[' at 3. findEnd scans forward
        // from 6 and finds ']' at 8, returning 9. The clipboard then gets "[grin]".
        int startIndex = findStart(pasteContent, getText().toString());
        int endIndex = findEnd(pasteContent, getText().toString());

        String content = getText().toString();
        ClipData data = ClipData.newPlainText("copy", content.substring(startIndex, endIndex));
        clipboardManager.setPrimaryClip(data);
    }

    private void cutEmoji() {
        int cursorPos = getSelectionStart();
        ClipboardManager clipboardManager = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primary = clipboardManager.getPrimaryClip();
        ClipData.Item item = primary.getItemAt(0);
        String pasteContent = item.getText().toString();

        // The default cut has already removed the selection, so the clipboard text is put back at
        // selStart to rebuild the string as it was before the cut. In the copy example this turns
        // "hi [in] yo" back into "hi [grin] yo". Then 3 to 9 is copied and deleted, leaving "hi
        // yo".
        StringBuilder contentBuilder = new StringBuilder(getText().toString()).insert(selStart, pasteContent);
        int startIndex = findStart(pasteContent, contentBuilder.toString());
        int endIndex = findEnd(pasteContent, contentBuilder.toString());
        ClipData data = ClipData.newPlainText("cut", contentBuilder.substring(startIndex, endIndex));
        clipboardManager.setPrimaryClip(data);

        String finalContent = contentBuilder.delete(startIndex, endIndex).toString();
        setText(finalContent);
        // The cursor stays at the index it had after the default cut, clamped to the new length in
        // case the wider delete made the text shorter than that index.
        if (cursorPos < getText().toString().length()) {
            setSelection(cursorPos);
        } else {
            setSelection(getText().toString().length());
        }
    }

    // Extends the selection start back to the opening bracket of a partially selected emoji tag.
    private int findStart(String pasteContent, String content) {
        int leftTagIndex = pasteContent.indexOf("[");
        int rightTagIndex = pasteContent.indexOf("]");
        // True when the selected text has no '[' or its first ']' comes before its first '['. In
        // that case the scan takes the nearest '[' at or before selStart. If none is found, or a
        // ']' before selStart comes first, selStart is kept.
        if (leftTagIndex >= rightTagIndex || leftTagIndex == -1) {
            for (int i = selStart; i >= 0; i--) {
                if (content.charAt(i) == '[') {
                    return i;
                }
                if (content.charAt(i) == ']' && i < selStart) {
                    return selStart;
                }
            }
        }
        return selStart;
    }

    // Extends the selection end past the closing bracket of a partially selected emoji tag.
    private int findEnd(String pasteContent, String content) {
        int leftTagIndex = pasteContent.lastIndexOf("[");
        int rightTagIndex = pasteContent.lastIndexOf("]");
        // Mirror of findStart: the scan starts at selEnd, the first character after the selection,
        // and returns the index just past the ']', or selEnd if a '[' comes first.
        if (leftTagIndex >= rightTagIndex || rightTagIndex == -1) {
            for (int i = selEnd; i < content.length(); i++) {
                if (content.charAt(i) == ']') {
                    return i + 1;
                }
                if (content.charAt(i) == '[') {
                    return selEnd;
                }
            }

        }
        return selEnd;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // A collapsed selection is only a cursor move, so it is ignored. The last real range then
        // survives until copy or cut reads it, even after the default cut has collapsed the
        // selection.
        if (selStart != selEnd) {
            this.selStart = selStart;
            this.selEnd = selEnd;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    private boolean hasEmojiTag() {
        String content = getText().toString();
        // Any bracket, matched or not, sends copy, cut and paste to the emoji helpers. Without
        // one, the default result comes back unchanged.
        return content.contains("[") || content.contains("]");
    }

}
