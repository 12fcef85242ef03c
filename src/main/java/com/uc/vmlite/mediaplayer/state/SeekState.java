/*
 * Handles messages in state 6; enter calls player.setPlayErrState(). 16777217 goes to Idle, and
 * five other codes all go to Buffering. There is no path from here directly to Start or Pause, and
 * every other code is ignored.
 */
package com.uc.vmlite.mediaplayer.state;

import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;

public class SeekState implements StateHandler {
    private MediaPlayerCore player;
    private StateMachine machine;

    public SeekState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int msg) {
        player.setPlayErrState();
    }

    @Override
    public void doAction(int msg) {
        switch (msg) {
            case 16777217:
                machine.transition(0, msg);    // IdleState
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
            case 16777238:
                machine.transition(1, msg);    // BufferingState
                break;
            case 16777239:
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
