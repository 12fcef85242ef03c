/*
 * Handles messages in state 4; enter calls player.setPauseState(). Five codes lead to Pause. The
 * code passed along decides what PauseState.enter does: 16777236 gives setPlayState(false),
 * 16777250 gives nothing, and the others give setPlayState(true). 16777232 and 16777240 call the
 * player without leaving the state. Unlisted codes are ignored.
 */
package com.uc.vmlite.mediaplayer.state;

import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;
import com.uc.vmlite.utils.LogUtils;

public class StartState implements StateHandler {
    private static final String TAG = "f";

    private MediaPlayerCore player;
    private StateMachine machine;

    public StartState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int lastMsg) {
        LogUtils.Logger.debug(TAG, "entry");
        player.setPauseState();
    }

    @Override
    public void doAction(int msg) {
        LogUtils.Logger.debug(TAG, "doAction msgId = " + msg);
        switch (msg) {
            case 16777217:
                machine.transition(0, msg);    // IdleState
                break;
            case 16777218:
                machine.transition(3, msg);    // PauseState
                break;
            case 16777220:
                machine.transition(1, msg);    // BufferingState
                break;
            case 16777223:
                machine.transition(3, msg);    // PauseState
                break;
            case 16777232:
                player.setStopState();
                break;
            case 16777233:
                machine.transition(6, msg);    // SeekState
                break;
            case 16777236:
                // PauseState.enter singles out this code and calls setPlayState(false).
                machine.transition(3, msg);    // PauseState
                break;
            case 16777240:
                player.setStartState();
                break;
            case 16777241:
                // Re-entering state 4 runs exit and then enter, so setPauseState() is called
                // again.
                if (machine.getState() == 4) {
                    machine.transition(4, msg);    // 重新进入StartState
                }
                break;
            case 16777248:
                machine.transition(3, msg);    // PauseState
                break;
            case 16777250:
                // PauseState.enter makes no player call for this code.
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
