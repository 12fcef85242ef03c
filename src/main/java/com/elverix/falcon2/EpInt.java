/*
 * Holds one int effect parameter. update sends it as text, with its effect and key, through
 * FalconNative.setEffectParam for the given effect id.
 */
package com.elverix.falcon2;

import com.elverix.falcon2.cport.FalconNative;

/**
 * A int parameter named key of the sub-effect named effect.
 */
public class EpInt implements IEffectParam {
    private final String effect;
    private final String key;
    /**
     * Volatile, so a set on another thread is seen by the next update. It is 0 until set, sent as
     * "0".
     */
    private volatile int value;

    public EpInt(String effect, String key) {
        this.effect = effect;
        this.key = key;
    }

    public void set(int value) {
        this.value = value;
    }

    @Override
    public void update(long effectId, FalconNative falconNative) {
        falconNative.setEffectParam(effectId, effect, key, String.valueOf(value));
    }
}
