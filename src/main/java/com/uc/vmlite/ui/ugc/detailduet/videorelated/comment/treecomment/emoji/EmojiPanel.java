/*
 * Presenter that drives an EmojiKeyboard. setPage copies one page's key set from EmojiMap into a
 * list and hands it to the keyboard, which opens if the list is non-empty; show opens page 0.
 * While started, it registers with PresentTracker under a fixed name, and it removes itself on
 * stop.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji;

import android.os.Bundle;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.stat.present.PresentTracker;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanel extends LifecyclePresenter {

    private EmojiKeyboard keyboard;

    public EmojiPanel(EmojiKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {

    }

    @Override
    protected void onStartImpl() {
        PresentTracker.getInstance().addPresent("EmojiPresenter");
    }

    @Override
    protected void onStopImpl() {
        PresentTracker.getInstance().removePresent("EmojiPresenter");
    }

    @Override
    protected void onDestroyImpl() {

    }

    public void show() {
        setPage(0);
    }

    public void setPage(int type) {
        List<String> emojis = new ArrayList<>(EmojiMap.keysForType(type));
        keyboard.showEmojis(emojis);
    }

    public void showPanel() {
        keyboard.adjustHeight();
    }

    public void hide() {
        keyboard.hide();
    }

    /**
     * Writes the keyboard state directly. Writing 0 turns a later hide into a no-op.
     */
    public void setState(int type) {
        keyboard.setType(type);
    }

    public int getState() {
        return keyboard.getType();
    }
}
