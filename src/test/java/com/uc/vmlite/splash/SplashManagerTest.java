/*
 * Checks the start-up splash with no server. setUp writes one encrypted splash resource into
 * operate.json, with max_show 1 and a drawable poster. It then has SplashManager load it and waits
 * for the poster to be cached. The test starts MainActivity, waits for the SplashView and taps the
 * poster. It checks that this opens the user page from the resource and that a second start goes
 * straight to the home view. tearDown clears the splash and the operation resources, which
 * otherwise last the whole process.
 */
package com.uc.vmlite.splash;

import static com.uc.vmlite.manager.AppTestSupport.started;
import static com.uc.vmlite.manager.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.uc.vmlite.R;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.operate.OperateManager;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.MainHomeView;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.welcome.splash.SplashView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {

    @Before
    public void setUp() throws Exception {
        // No server is used, so the splash comes only from the file written below.
        AppTestSupport.server(AppTestSupport.NO_SERVER);
        // The operation resources as the app cached them from the server: one splash, shown once.
        String operations = "[{\"res_code\":\"splash\",\"start_time\":0,\"end_time\":2000000000,\"item\":[{"
                + "\"sub_item_id\":\"s1\",\"duration\":3000,\"max_show\":1,\"type\":\"personal\",\"url\":\"u3\","
                + "\"poster\":\"drawable://" + R.drawable.splash_bg + "\"}]}]";
        // The file is written where the app reads its cached operation resources, encrypted the
        // same way.
        try (FileOutputStream out = new FileOutputStream(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "operate.json"))) {
            out.write(AesCipher.encrypt(operations).getBytes());
        }
        // Read ahead, as an earlier start in this process would have done, and let the poster load
        // that this starts finish: the image loader drops a second load of the same poster that
        // starts meanwhile.
        SplashManager.getInstance().loadSplash();
        // The poster is read from the file asynchronously. The wait ends once it is set.
        until(() -> !SplashManager.getInstance().getPoster().isEmpty());
        ImageLoader images = ImageLoader.getInstance();
        // If the image loader is not set up, there is nothing to wait for. Otherwise the wait
        // lasts until a memory cache key starts with the poster, meaning its load finished.
        until(() -> !images.isInited() || images.getMemoryCache().keys().stream()
                .anyMatch(key -> key.startsWith(SplashManager.getInstance().getPoster())));
    }

    @After
    public void tearDown() throws Exception {
        // Passing null undoes the NO_SERVER setting made in setUp.
        AppTestSupport.server(null);
        // The managers live as long as the process: later tests start without this splash.
        Field splash = SplashManager.class.getDeclaredField("splash");
        splash.setAccessible(true);
        // Both singletons outlive the test, so the splash field is cleared by reflection.
        splash.set(SplashManager.getInstance(), null);
        Field model = OperateManager.class.getDeclaredField("model");
        model.setAccessible(true);
        // clearResources is found on the model field's declared type and made accessible to call
        // it.
        Method clear = model.getType().getDeclaredMethod("clearResources");
        clear.setAccessible(true);
        clear.invoke(model.get(OperateManager.getInstance()));
    }

    private static View content(Activity activity) {
        // The first child of the content frame is the view the activity set, either the splash or
        // the home view.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void posterShowsAtStartOpensItsLinkAndStopsAtItsLimit() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> content(first) instanceof SplashView);
        started();

        SplashView splash = (SplashView) content(first);
        // The second child of the splash must be visible while the splash shows.
        assertEquals(View.VISIBLE, splash.getChildAt(1).getVisibility());
        // Tapping the poster, the first child, leaves the splash and opens its link.
        splash.getChildAt(0).performClick();

        assertTrue(content(first) instanceof MainHomeView);
        List<Intent> opened = started();
        // A "personal" splash opens the user page, with the resource's url as user_id and "splash"
        // as refer.
        assertEquals("com.uc.vmlite.ui.ugc.userinfo.UserInfoActivity", opened.get(0).getComponent().getClassName());
        assertEquals("u3", opened.get(0).getStringExtra("user_id"));
        assertEquals("splash", opened.get(0).getStringExtra("refer"));

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // max_show is 1, so the splash is not shown again and the second start goes straight to
        // home.
        until(() -> content(second) instanceof MainHomeView);
    }
}
