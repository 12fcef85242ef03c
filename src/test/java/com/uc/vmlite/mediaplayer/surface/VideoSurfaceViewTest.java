/*
 * Checks that SurfaceController passes surface events to its PlayerCallback host one to one. A
 * created surface reaches onSurfaceCreated, and each later size change reaches onSurfaceChanged
 * without a second created. The surface comes from createSurface and initialize. The callbacks its
 * SurfaceView registered on Robolectric's fake holder are then called by hand as the system would,
 * first with a portrait size and then a landscape one.
 */
package com.uc.vmlite.mediaplayer.surface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoSurfaceViewTest {

    /**
     * The player hears of a new surface when the system makes it, and of a change when the
     * surface is resized, as on a rotation, so a resize never opens the video again.
     */
    @Test
    public void aNewSurfaceAndAResizeReachThePlayerAsSuch() {
        // Records the events the host receives, in order.
        List<String> heard = new ArrayList<>();
        SurfaceController surfaces = new SurfaceController(RuntimeEnvironment.getApplication());
        surfaces.setPlaybackHost(new PlayerCallback() {
            @Override
            public void onSurfaceChanged() {
                heard.add("changed");
            }

            @Override
            public void onSurfaceCreated() {
                heard.add("created");
            }

            @Override
            public void onSurfaceDestroyed() {
                heard.add("destroyed");
            }

            // The size, duration and state getters all return 0, since only the surface events are
            // checked.
            @Override
            public int getVideoWidth() {
                return 0;
            }

            @Override
            public int getVideoHeight() {
                return 0;
            }

            @Override
            public int getDuration() {
                return 0;
            }

            @Override
            public int getPlayerState() {
                return 0;
            }
        });
        PlayerSurface surface = surfaces.createSurface(0, false);
        surface.initialize();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) surface.getSurfaceView()).getFakeSurfaceHolder();

        // The list is copied so callbacks may change the holder's list while being called.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
            // The swapped size stands for a rotation and must arrive as a second change, not as a
            // new surface.
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1920, 1080);
        }

        // Exactly one created and two changed, in that order, with no destroyed.
        assertEquals(List.of("created", "changed", "changed"), heard);
    }
}
