package com.uc.base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Runs the main looper, and moves the clock on in small steps, until a condition holds: for work
 * that other threads hand back to the main thread, or that waits on a delayed message. Also starts
 * the stand-in server for a test class that needs it.
 */
public final class LooperWait {

    /** Starts the stand-in server and points every server address of the app at it. */
    public static void startServer() throws IOException {
        System.setProperty("vmlite.server", StandInServer.start());
    }

    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("vmlite.server");
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
