package com.garbeto.media.falcon;

import com.elverix.falcon2.base.IEventQueue;
import com.elverix.falcon2.base.IPreTreatment;
import com.elverix.falcon2.cport.FalconNative;

/**
 * Every callback does nothing, so passing this to setPreTreatment adds no pre-treatment step of
 * its own.
 */
public class EmptyPreTreatment implements IPreTreatment {
  @Override public void updateConfig(FalconNative falconNative) {

  }

  @Override public void init(FalconNative falconNative) {

  }

  @Override public void destroy(FalconNative falconNative) {

  }

  @Override public void setEventQueue(IEventQueue iEventQueue) {

  }
}
