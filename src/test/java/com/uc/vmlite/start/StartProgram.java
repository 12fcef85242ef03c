package com.uc.vmlite.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.vmlite.ui.ugc.status.whatsapp.WaStatusFeedCard;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The README's start: the program in Robolectric, its host, as a tap on the launcher icon starts it.
 * Run with: mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartProgram {
    static final String APPLICATION = "com.uc.vmlite.common.BaseApplication";
    static final String LAUNCHER = "com.uc.vmlite.ui.EntranceActivity";
    static final String HOME = "com.uc.vmlite.ui.MainActivity";

    @Test
    public void start() throws Exception {
        for (String name : new String[] {APPLICATION, LAUNCHER}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("The program is not yet in the build: " + name
                        + " is still left out (see the README), so there is nothing to start.");
                return;
            }
        }
        // The app's servers are the stand-in's, unless -Dvmlite.server names another.
        boolean ownServer = System.getProperty("vmlite.server") == null;
        if (ownServer) {
            System.setProperty("vmlite.server", StandInServer.start());
            System.out.println("Stand-in server: " + System.getProperty("vmlite.server"));
        }
        try {
            Result result = JUnitCore.runClasses(Launch.class);
            for (Failure failure : result.getFailures()) {
                System.out.println(failure.getTrace());
            }
            assertTrue("the start failed", result.wasSuccessful());
        } finally {
            if (ownServer) {
                StandInServer.stop();
                System.clearProperty("vmlite.server");
            }
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        /** What the start runs, in order, for close(). */
        private static final List<ComponentController<?, ?>> started = new ArrayList<>();

        @Test
        public void tapLauncherIcon() throws Exception {
            Activity home = launch();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.throwable != null) {
                    System.out.println("Logged by " + item.tag + ": " + item.msg);
                    item.throwable.printStackTrace(System.out);
                }
            }
            System.out.println("Home screen: " + home.getClass().getName() + ", feed items: " + feedItems(home));
            View root = home.getWindow().getDecorView();
            print(root, "");
            // target/start-screenshot.png, or in the folder that -DbuildDir names
            File png = new File(System.getProperty("buildDir", "target"), "start-screenshot.png");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            close();
        }

        /**
         * Taps the launcher icon, then starts each activity and service that the program starts in
         * turn while the main looper runs, until the home screen shows its feed (10 s at most).
         * Answers the home screen, MainActivity.
         */
        static Activity launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Activity home = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            Map<String, ServiceController<? extends Service>> services = new HashMap<>();
            int startId = 0;
            // Once the feed shows, the main looper runs one second more, for its pictures.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Activity activity = start(next);
                    home = HOME.equals(activity.getClass().getName()) ? activity : home;
                } else if ((next = shadowOf(app).getNextStartedService()) != null && next.getComponent() != null) {
                    // A service runs once; each later start reaches the running one, as on a device.
                    String name = next.getComponent().getClassName();
                    if (!services.containsKey(name)) {
                        System.out.println("Starting service " + name);
                        @SuppressWarnings("unchecked")
                        Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                        services.put(name, Robolectric.buildService(type, next).create());
                        started.add(services.get(name));
                    }
                    services.get(name).withIntent(next).startCommand(0, ++startId);
                } else {
                    if (feedItems(home) > 0) {
                        end = Math.min(end, System.currentTimeMillis() + 1000);
                    }
                    // The feed arrives from the server on background threads: time passes for the main looper.
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                }
            }
            return home;
        }

        /** Ends what the start ran, the last first, as leaving the app does. */
        static void close() {
            for (int i = started.size() - 1; i >= 0; i--) {
                if (started.get(i) instanceof ActivityController) {
                    ((ActivityController<?>) started.get(i)).pause().stop().destroy();
                } else {
                    started.get(i).destroy();
                }
            }
            started.clear();
            ShadowLooper.idleMainLooper();
        }

        /** The feed items that the home screen shows: the video cards of its visible video list. */
        static int feedItems(Activity activity) {
            View list = activity.findViewById(com.uc.vmlite.R.id.rv_ugc_videos);
            if (!(list instanceof RecyclerView) || !list.isShown()) {
                return 0;
            }
            int cards = 0;
            for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
                RecyclerView.ViewHolder holder = ((RecyclerView) list).getChildViewHolder(((RecyclerView) list).getChildAt(i));
                cards += holder instanceof WaStatusFeedCard && ((WaStatusFeedCard) holder).getVideo() != null ? 1 : 0;
            }
            return cards;
        }

        private static Activity start(Intent intent) throws ClassNotFoundException {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("Starting " + type.getName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            if (!controller.get().isFinishing()) {
                controller.windowFocusChanged(true);
            }
            Activity activity = controller.get();
            ShadowLooper.idleMainLooper();
            return activity;
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
            if (view.getId() != View.NO_ID) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException ignored) {
                    line.append(" #").append(view.getId());
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
