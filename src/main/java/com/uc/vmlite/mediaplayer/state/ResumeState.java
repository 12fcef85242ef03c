/*
 * Handles messages in state 5; enter calls player.setRetryState(). Several codes lead to Idle,
 * Pause or Buffering. 16777240 calls setStartState() without leaving the state.
 */
package com.uc.vmlite.mediaplayer.state;

import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;

public class ResumeState implements StateHandler {
    private MediaPlayerCore player;
    private StateMachine machine;

    public ResumeState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int msg) {
        player.setRetryState();
    }

    @Override
    public void doAction(int msg) {
        switch (msg) {
            case 16777217:
                machine.transition(0, msg);    // IdleState
                break;
            case 16777218:
                // PauseState.enter receives 16777218, 16777223 or 16777248 from here, so
                // setPlayState(true) runs there.
                machine.transition(3, msg);    // PauseState
                break;
            case 16777220:
                machine.transition(1, msg);    // BufferingState
                break;
            case 16777223:
                machine.transition(3, msg);    // PauseState
                break;
            case 16777240:
                player.setStartState();
                break;
            case 16777241:
                // Re-entering the same state runs exit and then enter, so setRetryState() is
                // called again.
                if (machine.getState() == 5) {
                    machine.transition(5, msg);    // 重新进入ResumeState
                }
                break;
            case 16777248:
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
