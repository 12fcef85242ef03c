/*
 * Owns the seven state handlers and routes each message to the current one. Each handler is built
 * with the same player and with this machine, so its doAction can call back into transition.
 * transition calls exit on the old handler, switches current and the state number, then calls
 * enter on the new handler with the message that triggered the move.
 */
package com.uc.vmlite.mediaplayer.state;

import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;
import com.uc.vmlite.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerStateMachine implements StateMachine {
    private static final String TAG = "g";

    private List<StateHandler> states = new ArrayList<StateHandler>();
    private StateHandler current;
    private int currentState;

    public PlayerStateMachine(MediaPlayerCore player) {
        IdleState idleState = new IdleState(player, this);
        BufferingState bufferingState = new BufferingState(player, this);
        StopState stopState = new StopState(player, this);
        PauseState pauseState = new PauseState(player, this);
        StartState startState = new StartState(player, this);
        ResumeState resumeState = new ResumeState(player, this);
        SeekState seekState = new SeekState(player, this);

        // 列表下标即状态值：0 Idle, 1 Buffering, 2 Stop, 3 Pause, 4 Start, 5 Resume, 6 Seek
        states.add(idleState);
        states.add(bufferingState);
        states.add(stopState);
        states.add(pauseState);
        states.add(startState);
        states.add(resumeState);
        states.add(seekState);

        // The machine starts at Idle without calling enter, so setInitState does not run at
        // construction. currentState keeps its default 0, which matches Idle's index.
        current = idleState;
    }

    public void handleMessage(int action) {
        LogUtils.Logger.info(TAG, "handleMessage currStateInt = " + currentState);
        this.current.doAction(action);
    }

    @Override
    public void transition(int newState, int action) {
        current.exit();
        // newState must be 0 to 6. Any other value makes states.get throw after exit has already
        // run, and current stays unchanged.
        current = states.get(newState);
        // Set before enter, so getState() called inside the new handler's enter already returns
        // the new index.
        currentState = newState;
        current.enter(action);
    }

    @Override
    public int getState() {
        return currentState;
    }
}
