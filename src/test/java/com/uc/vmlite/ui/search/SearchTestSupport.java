package com.uc.vmlite.ui.search;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.uc.base.LooperWait;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * What the tests of the search, discover, hashtag and topic pages share: the stand-in server for
 * each test class, what a list shows once the answers of the server have reached it, and whether a
 * loaded poster shows.
 */
public abstract class SearchTestSupport {
    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    /**
     * Waits until the list shows at least this many rows that read tells something of (it answers
     * null for the others, such as a header or footer), and answers what they tell, in order.
     */
    public static <T> List<T> rows(String what, ViewGroup list, int count, Function<View, T> read) {
        List<T> told = new ArrayList<>();
        LooperWait.until(what, () -> {
            told.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                T row = read.apply(list.getChildAt(i));
                if (row != null) {
                    told.add(row);
                }
            }
            return list.isShown() && told.size() >= count;
        });
        return told;
    }

    /**
     * Whether the stand-in server's poster, teal, shows in the view once its cover has loaded and
     * faded in, rather than the grey placeholder (as much red as green), even under a darkening
     * overlay: at the middle of the cover's width, this part of its height down. Needs the native
     * graphics mode.
     */
    public static boolean posterShows(View view, ImageView cover, float down) {
        LooperWait.until("the poster", () -> cover.getDrawable() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int pixel = shown.getPixel(cover.getLeft() + cover.getWidth() / 2,
                cover.getTop() + (int) (cover.getHeight() * down));
        return Color.green(pixel) - Color.red(pixel) > 30;
    }
}
