/*
 * Loads images into an 80×80 ImageView through ImageBinder, once from a local file and once from a
 * URL on the test server. Native graphics mode makes bitmap encoding, decoding and getPixel work
 * on real pixels, so the tests can wait, via LooperWait.until, for the expected colour at the
 * centre. The local load must end in an RGB_565 bitmap. The web load must call the listener with
 * the requested URL and leave the raw file bytes in ImageLoadManager.
 */
package com.uc.base.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.uc.base.LooperWait;
import com.uc.vmlite.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBinderTest {

    private Activity activity;
    private ImageView view;

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    @Before
    public void showAnImageView() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ImageView(activity);
        FrameLayout root = new FrameLayout(activity);
        // A fixed 80×80 size gives the loader a definite target size to decode for.
        root.addView(view, new FrameLayout.LayoutParams(80, 80));
        activity.setContentView(root);
    }

    private static File jpeg(File dir, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Always named pic.jpg, so a later call in the same dir overwrites it.
        File file = new File(dir, "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void aLocalPictureIsShownInTheAppsCompactFormat() throws Exception {
        // Glide.with must hand out the app's ImageRequestManager, so the loads below go through
        // the app's own setup.
        assertTrue(Glide.with(activity) instanceof ImageRequestManager);
        String path = jpeg(activity.getCacheDir(), Color.rgb(0, 200, 0)).getPath();

        ImageBinder.loadResId(view, 0, path, R.drawable.image_default_video);
        // JPEG is lossy, so the check allows a range: green above 180 for the 200 written, red
        // below 30 for the 0 written.
        LooperWait.until("the decoded picture", () -> Color.green(centre()) > 180 && Color.red(centre()) < 30);
        // The shown bitmap uses RGB_565, two bytes a pixel, not the ARGB_8888 it was written with.
        assertEquals(Bitmap.Config.RGB_565, ((BitmapDrawable) view.getDrawable()).getBitmap().getConfig());
    }

    /**
     * Answers 0 while the view holds no BitmapDrawable. That value fails both colour checks, so
     * until() keeps waiting.
     */
    private int centre() {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void aPictureOnTheWebIsDownloadedShownAndKept() {
        // The nanoTime query makes the URL new, so no cache from an earlier test can answer it.
        String url = StandInServer.url() + "/media/poster.png?n=" + System.nanoTime();
        List<String> heard = new ArrayList<>();
        ImageBinder.bind(ImageBinder.BindRequest.builder().setView(view).setUrl(url)
                .setDefaultResource(R.drawable.image_default_video)
                .setObserver(new ImageBinder.LoadListener() {
                    @Override
                    public void onSuccess(String loaded) {
                        // Stores "success" only when the reported URL is the requested one;
                        // anything else is stored as the URL itself.
                        heard.add(loaded.equals(url) ? "success" : loaded);
                    }
                }).build());

        // the poster is one colour, #1e888c
        LooperWait.until("the poster", () -> Math.abs(Color.green(centre()) - 0x88) < 8
                && Math.abs(Color.blue(centre()) - 0x8c) < 8);
        assertEquals("[success]", heard.toString());
        byte[] kept = ImageLoadManager.getInstance().getImageData(url);
        // The kept data is the encoded PNG file as downloaded, with 'P' as its second signature
        // byte, not a decoded bitmap.
        assertEquals(269, kept.length);
        assertEquals('P', kept[1]);
    }
}
