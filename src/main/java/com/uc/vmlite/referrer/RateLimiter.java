/*
 * Token bucket driven by SystemClock.uptimeMillis: available() counts whole intervals since
 * lastRefillTime, capped at capacity, and consume moves lastRefillTime forward to spend tokens.
 */
package com.uc.vmlite.referrer;

import android.os.SystemClock;

public class RateLimiter {
    private final int capacity;
    private final int refillIntervalMillis;
    private long lastRefillTime = 0;

    public RateLimiter(int capacity, int refillIntervalMillis) {
        this.capacity = capacity;
        this.refillIntervalMillis = refillIntervalMillis;
    }

    public int available(){
        long refillDeltaMillis = SystemClock.uptimeMillis() - lastRefillTime;
        return Math.min(capacity, (int) (refillDeltaMillis / refillIntervalMillis));
    }

    public int consume(int tokens) {
        int available = available();
        if (tokens > available) {
            tokens = available;
        }

        // Full bucket: restart from now. For example, with capacity 5 and interval 60000, taking 1
        // sets lastRefillTime to now minus 240000, leaving 4 available.
        if (available == capacity) {
            lastRefillTime =
                    SystemClock.uptimeMillis() - (capacity - tokens) * refillIntervalMillis;
        } else {
            lastRefillTime += refillIntervalMillis * tokens;
        }
        return tokens;
    }

    public boolean tryAcquire() {
        return consume(1) == 1;
    }
}
