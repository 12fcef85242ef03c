/*
 * Opens PlayerActivity as another app would, with videoType 6 and a file Uri. Tests check
 * playback, pausing by button, headset, screen state and lifecycle, the layout ratio, the end of a
 * video, load errors and the back key. ShadowMediaPlayer is given media info or a load error for
 * the file's data source before the screen opens. open then raises the window's surface by hand
 * and runs the main looper so playback can start. MediaPlayerCore is found as the content view's
 * first child, and the activity a test leaves in controller is torn down afterwards.
 */
package com.uc.vmlite.mediaplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The player screen, opened as a video file from another app opens it: it plays the file, the
 * headset and the screen pause and resume it, and a file that can't be played closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private static final String PATH = "/sdcard/Movies/holiday clip.mp4";
    private ActivityController<PlayerActivity> controller;

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        // controller stays null when a test fails before open assigns it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private PlayerActivity open(Uri video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("videoType", 6).setData(video);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        showSurface(controller.get().getWindow().getDecorView());
        // Advancing the clock 600 ms runs the work queued while the screen and its surface came
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller.get();
    }

    /** The window's surface comes up, as the system makes it on a device (Robolectric makes none). */
    private static void showSurface(View view) {
        if (view instanceof SurfaceView) {
            // The callbacks the view registered are read from the shadow's holder, but they are
            // given a holder whose getSurface returns a real Surface backed by a SurfaceTexture.
            ShadowSurfaceView.FakeSurfaceHolder shown = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            Surface surface = new Surface(new SurfaceTexture(false));
            SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return surface;
                }
            };
            // The callback list is copied so a callback can add or remove callbacks while being
            // called without a ConcurrentModificationException.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shown.getCallbacks())) {
                callback.surfaceCreated(holder);
                // The new surface is reported with a portrait 1080×1920 size.
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
            }
        } else if (view instanceof ViewGroup) {
            // Every child is searched, so a SurfaceView nested anywhere in the window is found.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurface(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static MediaPlayerCore core(PlayerActivity page) {
        // Relies on the player being the first child of the content view.
        return (MediaPlayerCore) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private MediaPlayerCore playing() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + PATH), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        PlayerActivity page = open(Uri.fromFile(new File(PATH)));
        MediaPlayerCore player = core(page);
        assertTrue(player.isPlaying());
        return player;
    }

    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling runs the receivers' handling before the test asserts on the player.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent headset(int state) {
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    private static boolean playButtonShown(MediaPlayerCore player) {
        return player.findViewById(R.id.play_btn).getVisibility() == View.VISIBLE;
    }

    private static void click(MediaPlayerCore player, int id) {
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String toast() {
        // The app's toasts use a custom view, so the text is read from its title view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void aVideoFileFromAnotherAppPlaysUnderItsNameAndThePauseButtonPausesAndResumesIt() {
        MediaPlayerCore player = playing();
        assertEquals(3, player.getCurrState());
        assertEquals("holiday clip.mp4", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertFalse(playButtonShown(player));

        click(player, R.id.turn_button);
        assertFalse(player.isPlaying());
        assertTrue(player.isPaused());
        assertTrue(playButtonShown(player));

        click(player, R.id.turn_button);
        assertTrue(player.isPlaying());
        assertFalse(playButtonShown(player));
    }

    @Test
    public void aLayoutWithoutAGivenRatioFitsTheVideoToTheScreenInItsOwnShape() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
        MediaPlayerCore player = playing();
        player.setVideoLayout(1, 0f);
        ViewGroup.LayoutParams shape = player.getChildAt(0).getLayoutParams();
        // A 1280×720 video gives about 1.78, and the fitted child must keep that ratio within
        // 0.01.
        assertEquals(1280f / 720, (float) shape.width / shape.height, 0.01f);
    }

    @Test
    public void unpluggingTheHeadsetOrTurningTheScreenOffPausesAndPluggingInResumesOnlyWithTheScreenOn() {
        MediaPlayerCore player = playing();

        // Headset state 0 is an unplug, which pauses, and state 1 is a plug, which resumes a video
        // paused this way.
        broadcast(headset(0));
        assertFalse(player.isPlaying());
        assertTrue(player.isPaused());
        broadcast(headset(1));
        assertTrue(player.isPlaying());

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(player.isPlaying());
        // With the screen off, a plug does not resume; turning the screen on alone does not resume
        // either, and only a plug after that does.
        broadcast(headset(1));
        assertFalse("resumed with the screen off", player.isPlaying());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(player.isPlaying());
        broadcast(headset(1));
        assertTrue(player.isPlaying());
    }

    @Test
    public void leavingTheScreenPausesTheVideoAndComingBackPlaysItOnFromThere() {
        MediaPlayerCore player = playing();
        // 20 s of looper time moves the player's position, so the position on leaving is at least
        // 20,000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        controller.pause().stop();
        assertFalse(player.isPlaying());
        int left = player.getCurrentPosition();
        assertTrue("position " + left, left >= 20_000);

        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        int back = player.getCurrentPosition();
        // Coming back must play on from where it stopped, within one second, rather than start
        // from zero.
        assertTrue("went on from " + back, back >= left && back < left + 1000);
    }

    @Test
    public void theScreenClosesWhenTheVideoEnds() {
        playing();
        // With a 60 s video, the screen is still open 30 s in, and after 61 s in all it is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(controller.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aFileThatCannotBeReadClosesTheScreenWithAMessageAndSoDoesNoFileAtAll() {
        // An IOException set for the file's data source makes loading fail, so the screen closes
        // with the can't-play message.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file://" + PATH), new IOException("unreadable"));
        PlayerActivity page = open(Uri.fromFile(new File(PATH)));
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.player_video_cant_play), toast());
        // The first screen is closed here because close only tears down the one left in
        // controller.
        controller.pause().stop().destroy();

        // Clearing the toasts makes the next check see only the toast from the second screen.
        ShadowToast.reset();
        controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("videoType", 6)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(controller.get().isFinishing());
        assertEquals(page.getString(R.string.player_play_error), toast());
    }

    @Test
    public void backClosesTheScreenUnlessTheControlsAreLocked() {
        MediaPlayerCore player = playing();
        // The lock button toggles: while locked, back is ignored, and a second click unlocks it.
        click(player, R.id.lock);
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());

        click(player, R.id.lock);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
