package com.elverix.falcon2;

import com.elverix.falcon2.cport.FalconNative;

/**
 * One parameter of an effect, pushed to the engine on every update.
 */
public interface IEffectParam {
    void update(long effectId, FalconNative falconNative);
}
