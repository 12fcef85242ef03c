/*
 * Loads pictures from StandInServer through ImageLoaderManager into bare ImageViews and checks
 * what each view ends up showing. display() passes placeholder options and a listener that records
 * whether loading completed or failed, then waits until one of the two has fired. The server is
 * started once before the class's tests and stopped after them.
 */
package com.uc.vmlite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uc.base.LooperWait;
import com.uc.vmlite.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Pictures are fetched from the server into their views, with the placeholder where one fails. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderManagerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    private static ImageView display(String url) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // A one-element array because the anonymous listener can only write into an effectively
        // final local; null means neither callback has run yet.
        final String[] outcome = {null};
        ImageLoaderManager.getInstance().displayImageWithListener(url, view,
                ImageLoaderManager.createPlaceholderOptions(R.drawable.image_default_video),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String uri, View v, android.graphics.Bitmap image) {
                        outcome[0] = "shown";
                    }

                    @Override
                    public void onLoadingFailed(String uri, View v, FailReason reason) {
                        outcome[0] = "failed";
                    }
                });
        // Waits for either callback, so a failed load returns as well as a shown one.
        LooperWait.until("the picture", () -> outcome[0] != null);
        return view;
    }

    @Test
    public void aPictureIsShownAndKeptWhileAMissingOneShowsThePlaceholder() {
        String poster = StandInServer.url() + "/media/poster.png";
        ImageView shown = display(poster);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        // The drawable must be the fetched bitmap, not one created from the placeholder resource.
        assertNotEquals(R.drawable.image_default_video, shadowOf(shown.getDrawable()).getCreatedFromResId());
        // After the first display the poster's URL must be held in the loader's cache.
        assertTrue(ImageLoaderManager.isCached(poster));

        // A URL the server has no file for fails, and the view is left showing the placeholder
        // resource.
        ImageView missing = display(StandInServer.url() + "/media/none.png");
        assertEquals(R.drawable.image_default_video, shadowOf(missing.getDrawable()).getCreatedFromResId());
    }
}
