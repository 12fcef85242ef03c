/*
 * The pool size is the core count plus one, with core and maximum equal: 8 cores give 9 threads.
 */
package com.uc.base.task;

public class CpuConfig {

    static final int processorCount = Runtime.getRuntime().availableProcessors();
    static final int corePoolSize = processorCount + 1;
    static final int maxPoolSize = corePoolSize;


}
