/*
 * Lets handlers switch the current state by index and read it.
 */
package com.uc.vmlite.mediaplayer.state;

public interface StateMachine {

    void transition(int newState, int msg);

    int getState();

}
