/*
 * Exercises the shared permissions manager against a real activity. request() queues a request
 * whose callback writes each outcome into results. answer() plays the user's reply to the latest
 * system dialog by passing grant codes to the activity's result callback. The tests show that
 * permissions already held are dropped before asking, and that only one dialog is open at a time
 * while later requests wait. They also show that each callback hears only its own denials. The
 * answered field remembers the last dialog handled, so answer() reports when no new dialog has
 * opened.
 */
package com.uc.vmlite.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.uc.vmlite.ui.me.BlockedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Activity activity;
    /**
     * Holds the callback outcomes in the order they arrive, compared through toString, for example
     * "[granted, denied [X]]".
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BlockedActivity.class).setup().get();
    }

    private void request(String... permissions) {
        PermissionsManager.getInstance().requestPermissions(activity, permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                results.add("granted");
            }

            @Override
            public void onDenied(String[] deniedPermissions) {
                results.add("denied " + Arrays.toString(deniedPermissions));
            }
        });
    }

    /** The system dialog the app opened last, answered by the user; null when none is open. */
    private PermissionsRequest answer(int... grants) {
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A null request, or the same object answered before, means no new dialog opened since the
        // last answer, so the caller gets null.
        if (asked == null || asked == answered) {
            return null;
        }
        answered = asked;
        // As the system's answer does, this ends the request the activity has in flight.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // The grant codes line up by index with requestedPermissions, so callers pass one code per
        // permission asked.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grants);
        return asked;
    }

    /**
     * This is compared by identity in answer(), so the same request object is never answered
     * twice.
     */
    private PermissionsRequest answered;

    @Test
    public void storageRequestAsksTheUserAndReportsTheGrant() {
        request(PermissionConstants.PERMISSIONS);

        // The permissions are marked as held between the request and the answer, which is the
        // state hasStoragePermission then reads.
        shadowOf(activity.getApplication()).grantPermissions(PermissionConstants.PERMISSIONS);
        PermissionsRequest asked = answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);

        assertArrayEquals(PermissionConstants.PERMISSIONS, asked.requestedPermissions);
        assertEquals("[granted]", results.toString());
        assertTrue(PermissionUtils.hasStoragePermission());
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        // READ is already held, so only WRITE reaches the dialog, and the later READ-only request
        // is satisfied without opening one.
        shadowOf(activity.getApplication()).grantPermissions(READ);
        request(READ, WRITE);

        assertArrayEquals(new String[] {WRITE}, answer(PackageManager.PERMISSION_GRANTED).requestedPermissions);
        request(READ);
        // answer() is given no codes here and returns null, because the fully granted request
        // opened no dialog.
        assertNull(answer());
        assertEquals("[granted, granted]", results.toString());
    }

    @Test
    public void requestsWaitForTheOpenDialogAndGetOnlyTheirDenials() {
        request(CAMERA, WRITE);
        request(READ);
        // One system dialog at a time: the second request waits for the answer to the first.
        PermissionsRequest first = answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertArrayEquals(new String[] {CAMERA, WRITE}, first.requestedPermissions);
        // CAMERA was granted and is left out of the report, so onDenied receives only WRITE.
        assertEquals("[denied [" + WRITE + "]]", results.toString());

        // Only after the first answer does the waiting READ request open its own dialog.
        PermissionsRequest second = answer(PackageManager.PERMISSION_DENIED);
        assertArrayEquals(new String[] {READ}, second.requestedPermissions);
        assertEquals("[denied [" + WRITE + "], denied [" + READ + "]]", results.toString());

        // Asked and refused with no rationale to show: the user must go to the settings.
        assertTrue(PermissionUtils.isDeniedPermanently(activity, new String[] {READ}));
        // RECORD_AUDIO was never asked for, so it does not count as permanently denied.
        assertFalse(PermissionUtils.isDeniedPermanently(activity, new String[] {Manifest.permission.RECORD_AUDIO}));
    }

    @Test
    public void anInterruptedDialogLetsTheNextRequestAsk() {
        request(CAMERA);
        request(READ);
        // The system answers an interrupted request with empty arrays.
        answered = shadowOf(activity).getLastRequestedPermission();
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // The empty arrays carry no grants and no denials, and the final assertion shows that
        // CAMERA's callback logs nothing.
        activity.onRequestPermissionsResult(answered.requestCode, new String[0], new int[0]);

        // The interruption frees the single dialog slot, so the queued READ request now asks.
        assertArrayEquals(new String[] {READ}, answer(PackageManager.PERMISSION_DENIED).requestedPermissions);
        assertEquals("[denied [" + READ + "]]", results.toString());
    }
}
