/*
 * Handles messages in state 0, the state PlayerStateMachine starts in. enter calls
 * player.setInitState(). Three message codes all lead to Buffering. 16777217 calls setInitState
 * again without leaving the state. All other codes are ignored.
 */
package com.uc.vmlite.mediaplayer.state;

import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;
import com.uc.vmlite.utils.LogUtils;

public class IdleState implements StateHandler {
    private static final String TAG = "e";

    private MediaPlayerCore player;
    private StateMachine machine;

    public IdleState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int lastMsg) {
        LogUtils.Logger.debug(TAG, "entry");
        player.setInitState();
    }

    @Override
    public void doAction(int msg) {
        LogUtils.Logger.debug(TAG, "doAction msgId = " + msg);
        switch (msg) {
            case 16777217:
                // Repeats the entry action in place; since no transition runs, exit and enter are
                // not called.
                player.setInitState();
                break;
            case 16777218:
                machine.transition(1, msg);    // BufferingState
                break;
            case 16777220:
                machine.transition(1, msg);    // BufferingState
                break;
            case 16777223:
                machine.transition(1, msg);    // BufferingState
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
