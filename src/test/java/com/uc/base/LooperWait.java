package com.uc.base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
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

    /** Posts to the stand-in server as one of its accounts, as that account's app does; answers what it replied. */
    public static String postAs(String uid, String path, String form) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL(System.getProperty("vmlite.server") + path).openConnection();
        call.setDoOutput(true);
        try (OutputStream out = call.getOutputStream()) {
            out.write(("uid=" + uid + "&ticket=ticket-" + uid + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner answer = new Scanner(call.getInputStream(), "UTF-8")) {
            return answer.useDelimiter("\\A").next();
        }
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
