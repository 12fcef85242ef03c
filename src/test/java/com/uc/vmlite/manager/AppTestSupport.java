package com.uc.vmlite.manager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.manager.user.LoginHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What many tests share: waiting for work that runs on the app's background threads and
 * comes back on the main looper, the activities the app starts, and the server setting. A test class
 * that extends it runs against the stand-in server and leaves no account signed in.
 */
public class AppTestSupport {
    @BeforeClass
    public static void startServer() {
        try {
            server(StandInServer.start());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        server(null);
    }

    @After
    public void signOutAfterTest() {
        signOut();
    }

    /** Runs the main looper until the condition holds; background threads get up to ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the latest toast; the app shows its toasts a tenth of a second late. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.title)).getText().toString();
    }

    /** Every activity the app started since the last call, in the order it started them. */
    public static List<Intent> started() {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        return started;
    }

    /** Points every server address of the app at this machine; null restores the default. */
    public static void server(String url) {
        if (url == null) {
            System.clearProperty("vmlite.server");
        } else {
            System.setProperty("vmlite.server", url);
        }
    }

    /** A loopback address where nothing listens, so a request fails at once. */
    public static final String NO_SERVER = "http://127.0.0.1:9";

    /** Signs in as the account that the run chose, as a finished login stores it. */
    public static void signIn(String uid) {
        AppConfig.setConfig("uid", uid);
        AppConfig.setConfig("ticket", "ticket-" + uid);
    }

    /** Leaves no account behind for the next test: the app keeps some keys in memory. */
    public static void signOut() {
        LoginHelper.clearUser();
    }
}
