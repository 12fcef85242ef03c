package com.elverix.falcon2.base;

/**
 * The time effects are drawn at, in milliseconds. update() is called once per frame before time().
 */
public interface IClock {
    void update();

    long time();

    void pause();

    void resume();

    /**
     * Moves the clock to timeMs.
     */
    void adjust(long timeMs);
}
