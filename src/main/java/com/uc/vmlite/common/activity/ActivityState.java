/*
 * Lifecycle stages an activity records as it moves through its callbacks.
 */
package com.uc.vmlite.common.activity;

public enum ActivityState {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
