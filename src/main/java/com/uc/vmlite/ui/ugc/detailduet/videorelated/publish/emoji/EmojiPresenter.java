/*
 * Owns an EmojiView, which the constructor creates with this presenter as its listener, and
 * forwards each of the view's events unchanged to the Callback2 given by the caller. Opening or
 * switching a category copies that group's keys from EmojiRegistry into a list and passes it to
 * the view, which attaches itself the first time it is shown. mode is set to 2 when the panel is
 * shown and to 0 after close.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji;

import android.content.Context;
import android.os.Bundle;

import com.uc.base.presenter.LifecyclePresenter;

import java.util.ArrayList;
import java.util.List;

public class EmojiPresenter extends LifecyclePresenter implements EmojiView.Listener {

    private Callback2 callback;
    private EmojiView view;

    private int mode = 0;//0 closed, 2 shown

    public EmojiPresenter(Context context, Callback2 callback) {
        this.callback = callback;
        view = new EmojiView(context, this);
    }

    public void openEmojis() {
        loadCategory(0);
    }

    public void loadCategory(int pos) {
        setMode(2);
        // The copy keeps the adapter from holding the registry's live key set.
        List<String> items = new ArrayList<>(EmojiRegistry.getKeys(pos));
        view.showEmojis(items);
    }

    public void close() {
        setMode(0);
        view.dismiss();
    }

    /**
     * This must not run before the panel has been shown once, because the view builds its grid
     * only on its first attachment.
     */
    public void refreshHeight() {
        setMode(2);
        view.updateHeight();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onEmojiSelected(int pos, String key) {
        callback.onEmojiSelected(pos, key);
    }

    @Override
    public void onDismiss() {
        callback.onDismiss();
    }

    @Override
    public void onShow() {
        callback.onShow();
    }

    @Override
    public void onDelete() {
        callback.onDelete();
    }

    @Override
    public int getOffset() {
        return callback.getOffset();
    }

    @Override
    protected void onStartImpl() {

    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {

    }

    @Override
    protected void onStopImpl() {

    }

    @Override
    protected void onDestroyImpl() {

    }

    public interface Callback2 {
        void onEmojiSelected(int pos, String key);

        void onDismiss();

        void onShow();

        void onDelete();

        int getOffset();
    }

}
