/*
 * Checks UpgradeManager against a server whose newest version is 1.1: a check the user asks for,
 * the package download below Android 8, and the background check at launch. Each test first sets
 * the installed version through the "appver" preference. shownTitle() tells a new upgrade dialog
 * apart from whatever dialog was latest after setup, returning null until one appears, so tests
 * can wait for a prompt with until(). The background test counts UpgradeEvents on EventBus rather
 * than dialogs.
 */
package com.uc.vmlite.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.event.UpgradeEvent;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.ui.me.BlockedActivity;
import com.uc.vmlite.utils.PrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The stand-in server's newest version is 1.1, a package that it holds, and it asks to prompt again after 24 days. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest extends AppTestSupport {
    private Dialog before;

    @Before
    public void setUp() {
        // Builds an activity before any check; the dialog that is latest at this point is kept in
        // before so later lookups ignore it.
        Robolectric.buildActivity(BlockedActivity.class).setup();
        before = ShadowDialog.getLatestDialog();
    }

    private String shownTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Compared by identity: any dialog other than the one from setup is taken as the upgrade
        // dialog and its title view is read.
        return dialog == before ? null
                : ((TextView) dialog.findViewById(R.id.upgrade_dialog_title)).getText().toString();
    }

    @Test
    public void userCheckOffersTheNewVersionOrSaysItIsTheLatest() {
        // The installed version as the app recorded it at its start.
        PrefUtils.putString("appver", "1.0");
        UpgradeManager.getInstance().forceCheck();
        until(() -> shownTitle() != null);
        assertEquals("Update New version 1.1", shownTitle());

        // With the installed version equal to the newest, no dialog is expected, only a toast with
        // the update_latest text.
        PrefUtils.putString("appver", "1.1");
        UpgradeManager.getInstance().forceCheck();
        String latest = RuntimeEnvironment.getApplication().getString(R.string.update_latest);
        until(() -> latest.equals(toast()));
    }

    @Test
    public void belowAndroid8TheUpdateDownloadsTheServersPackageAndOpensTheInstaller() throws Exception {
        PrefUtils.putString("appver", "1.0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Kept so the finally block puts SDK_INT back even when a wait fails.
        int sdk = Build.VERSION.SDK_INT;
        // the app fetches the package itself only below Android 8; above, it opens the store
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            UpgradeManager.getInstance().forceCheck();
            until(() -> shownTitle() != null);
            // Tapping the positive button starts the download; the wait ends once an activity was
            // started with the package archive MIME type, which is the installer.
            ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_dialog_positive_btn).performClick();
            until(() -> started().stream().anyMatch(i -> "application/vnd.android.package-archive".equals(i.getType())));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The file saved under UpgradeDownloader.downloadPath must equal, byte for byte, the
        // package resource the server serves.
        try (InputStream served = StandInServer.class.getResourceAsStream("media/vmlite-1.1.apk")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(UpgradeDownloader.downloadPath, "vmlite-1.1.apk").toPath()));
        }
    }

    /**
     * Counts UpgradeEvents while this test instance is registered on the default bus.
     */
    @Subscribe
    public void onUpgradeEvent(UpgradeEvent event) {
        redTips++;
    }

    private int redTips;

    @Test
    public void backgroundCheckPromptsOncePerIntervalAndElseOnlyMarksTheMePage() {
        // Not the first start; the last prompt was 25 days ago.
        AppConfig.setConfig("appcreatever", "0.9");
        PrefUtils.putString("appver", "0.9");
        // update_time is in seconds: now minus 25 days, one day past the 24-day interval, so the
        // first launch is due a prompt.
        AppConfig.setConfigLong("update_time", System.currentTimeMillis() / 1000 - 25 * 24 * 3600);
        UpgradeManager.getInstance().onAppLaunch();
        until(() -> shownTitle() != null);

        // The second launch comes right after this prompt, well inside the interval; it must post
        // one UpgradeEvent and leave this same dialog as the latest, so no second prompt is shown.
        Dialog prompt = ShadowDialog.getLatestDialog();
        signIn("1001");
        // Registered only around the second launch, so redTips reaching 1 counts that launch
        // alone.
        EventBus.getDefault().register(this);
        try {
            UpgradeManager.getInstance().onAppLaunch();
            until(() -> redTips == 1);
            assertSame(prompt, ShadowDialog.getLatestDialog());
        } finally {
            // Unregistering in finally keeps this instance off the default bus even when an
            // assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
