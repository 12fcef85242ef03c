/*
 * Admits, and keeps through sweeps, only tasks whose request policy mode is 1 or 2; any other task
 * is cancelled.
 */
package com.uc.base.push.legacy.queue;

import com.uc.base.push.legacy.PushRequest;
import com.uc.base.push.legacy.PushTask;

public class ShowablePushQueue extends PushQueue {
  @Override
  protected boolean accepts(PushTask task) {
    PushRequest request = task.getRequest();
    return request.getPolicy().getMode() == 2
            || request.getPolicy().getMode() == 1;
  }
}
