package com.elverix.falcon2;

import com.elverix.falcon2.base.Cmd;
import com.elverix.falcon2.base.IClock;

/**
 * The effect engine as DefaultFalcon offers it. Commands that touch the engine are queued and run
 * on the drawing thread, in glProcess.
 */
public interface IFalcon {
    void setTimer(IClock time);

    int setEffect(String path);

    void addEffect(String effectPath);

    void addEffect(Effect effect);

    void removeEffect(String path);

    void disableEffect(String path, boolean enable);

    void setParam(int key, int value);

    void setBeautyParam(BeautyParam beautyParam);

    void setEffectPosition(String path, float x, float y, float scale);

    int glProcess(int texId, int w, int h, int orientation);

    void glDestroy();

    void sendCmd(Cmd cmd);

    State getState();

    void init();

    void restart();

    void pause();

    void resume();
}
