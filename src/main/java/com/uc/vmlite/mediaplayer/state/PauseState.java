/*
 * Handles messages in state 3. Its entry action depends on the message that caused the move, as
 * passed in by PlayerStateMachine.transition. doAction either moves to another state or calls a
 * player method directly while staying paused. Codes not listed are ignored.
 */
package com.uc.vmlite.mediaplayer.state;

import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;
import com.uc.vmlite.utils.LogUtils;

public class PauseState implements StateHandler {
    private static final String TAG = "h";

    private MediaPlayerCore player;
    private StateMachine machine;

    public PauseState(MediaPlayerCore player, StateMachine machine) {
        this.player = player;
        this.machine = machine;
    }

    @Override
    public void enter(int lastMsg) {
        LogUtils.Logger.debug(TAG, "entry");
        // Example: StartState sends 16777236 here, so setPlayState(false) runs; its 16777250
        // leaves the player untouched. Its 16777218, 16777223 and 16777248, along with StopState's
        // 16777249, fall to the last branch and call setPlayState(true).
        if (lastMsg == 16777250) {
            //do nothing
        } else if (lastMsg == 16777236) {  //start状态下Pause暂停
            player.setPlayState(false);
        } else {  //其余状态跳转过来的pause，默认播放
            player.setPlayState(true);
        }
    }

    @Override
    public void doAction(int msg) {
        LogUtils.Logger.debug(TAG, "doAction msgId = " + msg);
        switch (msg) {
            case 16777217:
                machine.transition(0, msg);    // IdleState
                break;
            case 16777218:
                machine.transition(4, msg);    // StartState
                break;
            case 16777220:
                machine.transition(1, msg);    // BufferingState
                break;
            case 16777223:
                machine.transition(4, msg);    // StartState
                break;
            case 16777224:
                // 16777224, 16777232 and 16777248 act on the player without leaving the state, so
                // enter runs no second time.
                player.setPlayState(true);
                break;
            case 16777232:
                player.setFinishState();
                break;
            case 16777233:
                machine.transition(6, msg);    // SeekState
                break;
            case 16777234:
                machine.transition(5, msg);    // ResumeState
                break;
            case 16777235:
                machine.transition(4, msg);    // StartState
                break;
            case 16777237:
                machine.transition(4, msg);    // StartState
                break;
            case 16777241:
                // Acts only when the machine reports state 3; PlayerStateMachine reports 3 while
                // this handler is current.
                if (machine.getState() == 3) {
                    player.setPlayState(true);
                }
                break;
            case 16777248:
                player.setPlayState(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void exit() {

    }
}
