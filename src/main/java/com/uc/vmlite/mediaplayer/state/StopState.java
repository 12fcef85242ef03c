/*
 * Handles messages in state 2; enter calls player.setBufferingState(). Only 16777249 leaves the
 * state, moving to Pause. Every other code, including those that other states use to reach Idle,
 * is ignored.
 */
package com.uc.vmlite.mediaplayer.state;

import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;
import com.uc.vmlite.utils.LogUtils;

public class StopState implements StateHandler {
    private static final String TAG = "i";

    private MediaPlayerCore player;
    private StateMachine machine;

    public StopState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int lastMsg) {
        LogUtils.Logger.debug(TAG, "entry");
        player.setBufferingState();
    }

    @Override
    public void doAction(int msg) {
        LogUtils.Logger.debug(TAG, "doAction msgId = " + msg);
        switch (msg) {
            case 16777249:
                // PauseState.enter treats 16777249 as a default message, so setPlayState(true)
                // runs.
                machine.transition(3, msg);    // PauseState
                break;
            default:
                //Neglect
                break;
        }
    }

    @Override
    public void exit() {

    }
}
