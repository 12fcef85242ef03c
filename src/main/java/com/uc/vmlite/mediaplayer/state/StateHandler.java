/*
 * Contract for one player state: enter with the triggering message, handle messages, exit.
 */
package com.uc.vmlite.mediaplayer.state;

public interface StateHandler {

    void enter(int lastMsg);

    void doAction(int msg);

    void exit();
}
