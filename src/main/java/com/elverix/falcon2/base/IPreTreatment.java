package com.elverix.falcon2.base;

import com.elverix.falcon2.cport.FalconNative;

/**
 * A step run on every frame before the effects, such as beauty and lookup.
 */
public interface IPreTreatment {
    void updateConfig(FalconNative falconNative);

    void init(FalconNative falconNative);

    void destroy(FalconNative falconNative);

    void setEventQueue(IEventQueue eventQueue);
}
