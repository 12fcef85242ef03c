/*
 * Collects a timer and a pre-treatment, then build wires them into a new DefaultFalcon. Each build
 * makes a fresh thread-safe command queue. That queue goes to both the engine and the
 * pre-treatment, so commands from either land in one queue. The result is wrapped in a Falcon.
 */
package com.elverix.falcon2;

import android.content.Context;

import com.elverix.falcon2.base.IClock;
import com.elverix.falcon2.base.IEventQueue;
import com.elverix.falcon2.base.IPreTreatment;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Builds a Falcon over a DefaultFalcon with its own command queue.
 */
public class FalconBuilder {
    private final Context context;
    private IClock timer;
    private IPreTreatment preTreatment;

    public FalconBuilder(Context context) {
        this.context = context;
    }

    /**
     * A null timer keeps the one set before, so a later build still has a clock.
     */
    public FalconBuilder setTimer(IClock timer) {
        if (timer != null) {
            this.timer = timer;
        }
        return this;
    }

    public FalconBuilder setPreTreatment(IPreTreatment preTreatment) {
        this.preTreatment = preTreatment;
        return this;
    }

    public Falcon build() {
        // A new queue per build, so two Falcons built from one builder never share or drain each
        // other's commands.
        final Queue<Runnable> commands = new ConcurrentLinkedQueue<>();
        IEventQueue eventQueue = new IEventQueue() {
            @Override
            public void add(Runnable runnable) {
                commands.add(runnable);
            }

            @Override
            public Runnable poll() {
                return commands.poll();
            }
        };
        // The builder's timer is passed as it is, so it is null if setTimer was never given a
        // non-null clock.
        DefaultFalcon falcon = new DefaultFalcon(context, eventQueue);
        falcon.setTimer(timer);
        if (preTreatment != null) {
            // The queue is set before the pre-treatment is attached. Its commands then go into the
            // same queue the engine polls.
            preTreatment.setEventQueue(eventQueue);
            falcon.setPreTreatment(preTreatment);
        }
        return new Falcon(falcon);
    }
}
