package com.uc.vmlite.ui.me;

import static com.uc.base.LooperWait.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.NetworkEngine;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;

/**
 * What the tests of the me pages share: the stand-in server for each test class, its accounts, with
 * none left signed in after a test, the screens the app started and their views.
 */
public abstract class MeSupport {

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    @After
    public void signOut() {
        LoginHelper.clearUser();
        idle();
    }

    /** Signs in with one of the stand-in's robot accounts, as the debug login does. */
    public static void signIn(String robot) {
        String uid = "100" + (1 + Arrays.asList("asha", "vikram", "meera", "kabir").indexOf(robot));
        LoginHelper.clearUser();
        LoginHelper.robotLogin(null, "robot", "test", null, null, robot);
        until("the sign-in of " + robot, () -> uid.equals(LoginHelper.getUid()));
    }

    /** Waits until the app's requests that nothing waits on have reached the server. */
    public static void requestsDone() throws ReflectiveOperationException {
        NetworkEngine.getInstance();
        Field client = NetworkEngine.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        OkHttpClient http = (OkHttpClient) client.get(null);
        until("the requests sent", () -> http.dispatcher().runningCallsCount() == 0);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the next frames come, which lay out the lists that new data changed. */
    public static void drawn() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
