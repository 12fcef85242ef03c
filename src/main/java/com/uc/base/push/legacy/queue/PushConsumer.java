/*
 * Declares the one callback through which a PushHandler is handed to a consumer.
 */
package com.uc.base.push.legacy.queue;

import com.uc.base.push.legacy.PushHandler;

public interface PushConsumer {

  void dispatch(PushHandler pushHandler);
}
