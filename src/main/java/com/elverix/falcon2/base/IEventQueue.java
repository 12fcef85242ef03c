package com.elverix.falcon2.base;

/**
 * Commands for the engine, added on any thread and polled on the drawing thread.
 */
public interface IEventQueue {
    void add(Runnable runnable);

    /**
     * Returns null when the queue is empty.
     */
    Runnable poll();
}
