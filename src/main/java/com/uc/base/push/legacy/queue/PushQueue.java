/*
 * Holds push tasks in a deque that only one background HandlerThread touches: enqueue and dispatch
 * merely post work to that thread. On arrival, a task that accepts rejects is cancelled. A
 * delivery completes the head task with the given handler and removes it. After each add or
 * delivery, a sweep removes queued tasks that accepts now rejects and cancels those not yet done.
 * The base accepts rejects everything, so subclasses decide what is admitted.
 */
package com.uc.base.push.legacy.queue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.uc.base.push.legacy.PushHandler;
import com.uc.base.push.legacy.PushTask;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

public class PushQueue implements PushConsumer {
  private Handler handler;
  private Deque<PushTask> queue;

  public PushQueue() {
    HandlerThread handlerThread = new HandlerThread("enqueue handler", Process.THREAD_PRIORITY_BACKGROUND);
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    queue = new ArrayDeque<>();
  }

  public void enqueue(PushTask task) {
    handler.post(() -> addToQueue(task));
  }

  private void addToQueue(PushTask task) {
    if (accepts(task)) {
      queue.add(task);
    } else {
      task.cancel();
    }
    scheduleSweep();
  }

  protected boolean accepts(PushTask task) {
    return false;
  }

  protected void deliver(PushHandler pushHandler) {
    handler.post(() -> deliverFirst(pushHandler));
  }

  private void deliverFirst(PushHandler pushHandler) {
    if (queue.isEmpty()) {
      return;
    }
    PushTask task = queue.getFirst();
    task.complete(pushHandler);
    // The head is completed before it is removed; remove drops the first element equal to it.
    queue.remove(task);
    scheduleSweep();
  }

  /**
   * Acceptance is checked again here because a task's state can change after it was admitted; a
   * task that is already done is dropped without cancel.
   */
  private Runnable sweepTask = new Runnable() {
    @Override
    public void run() {
      Iterator<PushTask> iterator = queue.iterator();
      while (iterator.hasNext()) {
        PushTask task = iterator.next();
        if (!accepts(task)) {
          iterator.remove();
          if (!task.isDone()) {
            task.cancel();
          }
        }
      }
    }
  };

  private void scheduleSweep() {
    handler.post(sweepTask);
  }

  @Override
  public void dispatch(PushHandler pushHandler) {
    deliver(pushHandler);
  }
}
