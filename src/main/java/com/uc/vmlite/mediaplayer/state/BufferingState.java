/*
 * Handles messages while the machine is in state 1. On entry it calls player.setPrepareState(),
 * whatever message caused the move. doAction moves to Seek, Idle, Stop or Start for four specific
 * message codes, and every other code is ignored. exit does nothing.
 */
package com.uc.vmlite.mediaplayer.state;

import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;
import com.uc.vmlite.utils.LogUtils;

public class BufferingState implements StateHandler {
    private static final String TAG = "j";

    private MediaPlayerCore player;
    private StateMachine machine;

    public BufferingState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int lastMsg) {
        LogUtils.Logger.debug(TAG, "entry");
        player.setPrepareState();
    }

    @Override
    public void doAction(int msg) {
        LogUtils.Logger.debug(TAG, "doAction msgId = " + msg);
        switch (msg) {
            case 16777221:
                machine.transition(6, msg);    // SeekState
                break;
            case 16777222:
                machine.transition(0, msg);    // IdleState
                break;
            case 16777224:
                machine.transition(2, msg);    // StopState
                break;
            case 16777237:
                machine.transition(4, msg);    // StartState
                break;
            // Any other code keeps the machine in state 1 and makes no player call.
            default:
                //Neglect
                break;
        }

    }

    @Override
    public void exit() {

    }
}
