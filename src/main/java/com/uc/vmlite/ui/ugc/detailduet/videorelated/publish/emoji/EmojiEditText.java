/*
 * Keeps bracketed emoji codes such as "[grin]" whole when text is copied or cut, and renders codes
 * as images whenever text is set. onSelectionChanged remembers the last non-empty selection. After
 * the platform has done the copy or cut, the code reads the clipboard, widens the range to the
 * enclosing codes with findEmojiStart and findEmojiEnd, and writes the widened text back. Paste
 * re-sets the text so the setText override turns the pasted codes into spans.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.uc.vmlite.utils.ToastUtils;
import com.elverix.base.util.CommonUtils;

public class EmojiEditText extends EditText {

    /**
     * Both stay -1 until the user first makes a non-empty selection; cursor moves never reset
     * them.
     */
    private int selStart = -1;
    private int selEnd = -1;

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The platform action runs first, so the branches below see a clipboard and text that
        // already reflect the copy, cut or paste.
        boolean consume = super.onTextContextMenuItem(id);
        // Any '[' or ']', paired or not, routes into the emoji handling.
        if (!containsEmoji()) {
            return consume;
        }
        boolean handled = true;
        if (id == android.R.id.paste) {
            pasteEmoji();
        } else if (id == android.R.id.copy) {
            copySelection();
        } else if (id == android.R.id.cut) {
            cutSelection();
        } else {
            handled = consume;
        }

        return handled;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every setText(String) call in this class also passes through here, because TextView
        // routes it to this overload.
        if (CommonUtils.isEmpty(text)) {
            super.setText(text, type);
            return;
        }
        String content = text.toString();
        if (EmojiHelper.hasEmoji(content)) {
            super.setText(EmojiHelper.toEmojiSpannable(getContext(), getTextSize(), content), type);
        } else {
            super.setText(text, type);
        }
    }

    private void pasteEmoji() {
        int pos = getSelectionStart();
        setText(getText().toString());
        setSelection(pos);
    }

    private void copySelection() {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Reads back the text the platform just copied. Any failure here or in the substring,
            // such as an empty clipboard, ends in the toast.
            String copyText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            int start = findEmojiStart(copyText, getText().toString());
            int end = findEmojiEnd(copyText, getText().toString());
            ClipData clip = ClipData.newPlainText("copy", getText().toString().substring(start, end));
            clipboardManager.setPrimaryClip(clip);
        } catch (Exception e) {
            ToastUtils.showShort("copy failed");
        }
    }

    private void cutSelection() {
        int pos = getSelectionStart();
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String cutText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
        //系统已剪切掉选中文本，先插回原位置再扩展到完整的表情code
        StringBuilder text = new StringBuilder(getText().toString());
        // Example: cutting "rin]" from "ab[grin]cd" leaves "ab[gcd"; reinserting at selStart 4
        // restores "ab[grin]cd", so the widened range 2 to 8 can be found and deleted, leaving
        // "abcd".
        text = text.insert(selStart, cutText);
        int start = findEmojiStart(cutText, text.toString());
        int end = findEmojiEnd(cutText, text.toString());

        ClipData clip = ClipData.newPlainText("cut", text.substring(start, end));
        clipboardManager.setPrimaryClip(clip);

        text = text.delete(start, end);
        setText(text.toString());

        // Deleting the widened range can leave pos at or past the new end. In the example, pos 4
        // equals the length of "abcd", so the cursor goes to the end.
        if (pos < getText().toString().length()) {
            setSelection(pos);
        } else {
            setSelection(getText().toString().length());
        }

    }

    /**
     * If the selection opens a '[' before its first ']', it already starts on a code and selStart
     * is kept. Otherwise it walks back to the nearest '[', or keeps selStart if there is none or an
     * earlier ']' comes first.
     */
    private int findEmojiStart(String select, String text) {
        int selectStart = select.indexOf("[");
        int selectEnd = select.indexOf("]");
        // Example: in "ab[grin]cd" with "rin]" selected, selStart is 4 and the selection has no
        // '[', so the loop walks 4, 3, 2 and returns 2. The i < selStart test lets a ']' that is
        // the first selected character be passed over.
        if (selectStart >= selectEnd || selectStart == -1) {
            //找到selStart前面的[
            for (int i = selStart; i >= 0; i--) {
                char t = text.charAt(i);
                if (t == '[') {
                    return i;
                }
                if (t == ']' && i < selStart) {
                    break;
                }
            }
        }
        return selStart;
    }

    /**
     * If the selection has no ']' or ends after an unclosed '[', it walks forward to the next ']'
     * and returns one past it, unless a '[' comes first. Otherwise selEnd is kept.
     */
    private int findEmojiEnd(String select, String text) {
        int selectStart = select.lastIndexOf("[");
        int selectEnd = select.lastIndexOf("]");
        // Example: in "ab[grin]cd" with "[gr" selected (2 to 5), the last '[' has no ']', so the
        // loop scans from 5 and returns 8, one past the ']' at 7.
        if (selectStart >= selectEnd || selectEnd == -1) {
            //找到selEnd后面的]
            for (int i = selEnd; i < text.length(); i++) {
                char t = text.charAt(i);
                if (t == '[') {
                    break;
                }
                if (t == ']') {
                    return i + 1;
                }
            }
        }
        return selEnd;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // A collapsed cursor is ignored, so the recorded range survives the cursor move that
        // follows a cut.
        if (selStart != selEnd) {
            //说明是用户选中了文本，记录一下当前选择的起止位置
            this.selStart = selStart;
            this.selEnd = selEnd;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    private boolean containsEmoji() {
        String content = getText().toString();
        return content.contains("[") || content.contains("]");
    }
}
