/*
 * Declares callback interfaces for preparation, completion and errors, a no-argument action, an
 * empty marker type and five playback states.
 */
package com.garbeto.media.shortvideo.playback;

public interface PlayerCallbacks {
  interface  PrepareListener{
    void onPrepare();
  }
  interface FinishListener{
    void onFinished(PlayerCallbacks source);
  }
  interface Action{
    void run();
  }

  interface ErrorListener{
    void onError(String tag, String method, int code, String detail);
  }

  interface Marker{

  }

  enum PlayState{
    INIT,
    PREPARE,
    PLAY,
    PAUSE,
    FINISH
  }
}
