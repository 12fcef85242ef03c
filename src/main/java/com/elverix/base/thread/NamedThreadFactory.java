/*
 * Builds threads with readable, numbered names that are unique per factory, and logs each thread
 * it creates.
 */
package com.elverix.base.thread;

import com.elverix.base.log.Logger;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
    /**
     * Starts at 1, so with prefix "io" the first thread is named "VMThread-io-1".
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private final String namePrefix;

    NamedThreadFactory(String prefix) {
        namePrefix = "VMThread-" + prefix + "-";
    }

    @Override
    public Thread newThread(Runnable r) {
        String name = namePrefix + threadCounter.getAndIncrement();
        Thread ret = new Thread(r, name);
        // Goes through Logger.logDebug, so this line is dropped unless logging is enabled.
        Logger.logDebug("NamedThreadFactory", "Create thread [" + name + "]");
        return ret;
    }
}
