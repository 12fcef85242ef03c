package com.uc.vmlite.share;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.floatball.FloatBallManager;
import com.uc.vmlite.floatball.FloatBallManager2;
import com.uc.vmlite.floatball.OverlayPermissionHelper;
import com.uc.vmlite.m.request.VideoInfoRequest;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** For the share and float ball tests: the stand-in server, fresh singletons, other apps, videos, sheets. */
public abstract class ShareTestSupport {

    @BeforeClass
    public static void startServer() throws IOException {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    /** A new process: singletons and the file provider's folders go; storage is mounted, roomy and allowed. */
    @Before
    public void freshProcess() throws Exception {
        // Static singletons outlive Robolectric's Application, so they are cleared before each
        // test. Each one is then rebuilt against the current Application.
        ReflectionHelpers.setStaticField(ShareManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ShortUrlHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ShareHelper2.class, "shareMoreReceiver", null);
        ReflectionHelpers.setStaticField(FloatBallManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FloatBallManager2.class, "instance", null);
        // This class is reached by its name, as a string.
        ReflectionHelpers.setStaticField(Class.forName("com.uc.vmlite.floatball.ForegroundAppMonitor"), "instance", null);
        ReflectionHelpers.setStaticField(OverlayPermissionHelper.class, "initialized", false);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // This also runs after each test as @After, so the settings it clears are gone at both
        // ends of a test.
        forgetSettings();
        // Reports free blocks on "/" so that free-space checks pass.
        ShadowStatFs.registerStats("/", 1000, 1000, 1000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Makes the WhatsApp statuses folder exist on external storage.
        new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void forgetSettings() {
        // Only these settings are removed. Other config keys keep their values between tests.
        AppConfig.getInstance().keySet().removeIf(key -> key.startsWith("float_ball") || key.startsWith("auto_play") || key.equals("share_platform_order"));
    }

    public static Activity page() {
        // A bare Activity, created, started and resumed, for the code under test to use as its
        // context.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Installs an app whose screen takes whatever is sent. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package manager is given an app record and a source path as well as the package
        // name.
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName screen = new ComponentName(packageName, packageName + ".ShareActivity");
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "*/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    /** A video as the server's detail request gives it to the app. */
    public static UGCVideo video(String id) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The fetch runs asynchronously. Both the result and an error go into the same reference.
        VideoInfoRequest.fetchVideoInfo(id, new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result data) {
                answer.set(data.data);
            }

            @Override
            public void onError(Exception e) {
                // An error also ends the wait, and the cast on return then throws a
                // ClassCastException.
                answer.set(e);
            }
        }).execute();
        // The test waits until either callback has run.
        LooperWait.until("video " + id, () -> answer.get() != null);
        return (UGCVideo) answer.get();
    }

    /** How many shares the server counts for the video. */
    public static int shares(String id) {
        // getShareNum is a string from the server, parsed here. A fresh fetch gives the current
        // count.
        return Integer.parseInt(video(id).getShareNum());
    }

    /** The next screen that the app started, once it has. */
    public static Intent started() {
        AtomicReference<Intent> next = new AtomicReference<>();
        // updateAndGet keeps the first intent it finds. Each poll pops the next started screen,
        // and a later poll must not drop the one already taken.
        LooperWait.until("a started screen", () ->
                next.updateAndGet(i -> i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next.get();
    }

    /** The names that the share sheet lists, in its order. */
    public static List<String> items(Dialog sheet) {
        RecyclerView grid = sheet.findViewById(R.id.recyclerview1);
        // The sheet's grid has no size in tests, so it is measured and laid out at 1080 by 1000 to
        // create its item views. A list longer than that space shows only the items that fit.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvShareName)).getText().toString());
        }
        return names;
    }

    /** Taps the item of that name on the share sheet. */
    public static void pick(Dialog sheet, String name) {
        List<String> names = items(sheet);
        // An unknown name fails with the names actually shown, rather than tapping a wrong item.
        if (!names.contains(name)) {
            throw new AssertionError(name + " not in " + names);
        }
        ((RecyclerView) sheet.findViewById(R.id.recyclerview1)).getChildAt(names.indexOf(name)).findViewById(R.id.tvShareName).performClick();
    }

    /** The text of the last toast, custom views included. */
    public static String toast() {
        Toast last = ShadowToast.getLatestToast();
        if (last == null) {
            return null;
        }
        // A toast with a custom view shows its text in its title view. Plain toasts fall back to
        // their own text.
        TextView title = last.getView() == null ? null : last.getView().findViewById(R.id.title);
        return title != null ? title.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The stats events logged from now on. */
    public static List<List<String>> stats() {
        // A copy-on-write list, so a test can iterate over it while entries are still being
        // appended.
        List<List<String>> logged = new CopyOnWriteArrayList<>();
        Analytics analytics = Analytics.getInstance();
        // Analytics gets its sink later. The wrapper can only go in once the sink exists.
        LooperWait.until("the stats sink", () -> ReflectionHelpers.getField(analytics, "sink") != null);
        Analytics.LogSink sink = ReflectionHelpers.getField(analytics, "sink");
        // The wrapper records each entry and then passes it on, so logging still reaches the
        // original sink.
        ReflectionHelpers.setField(analytics, "sink", (Analytics.LogSink) entry -> {
            logged.add(entry);
            sink.accept(entry);
        });
        return logged;
    }

    /** Where the server sends a visitor of a short link. */
    public static String target(String shortUrl) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(shortUrl).openConnection();
        // Redirects are not followed, so the Location header is the server's answer for the short
        // link itself. It is null if the server sends none.
        c.setInstanceFollowRedirects(false);
        try {
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }
}
