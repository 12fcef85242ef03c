package com.uc.vmlite.mv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.base.image.CachePaths;
import com.uc.vmlite.R;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the MV tests share: a photo MV template unpacked where the app keeps its downloaded ones, what the
 * user sees (the last toast, a shown text), and a wait that runs the main looper while the app's worker
 * threads finish.
 */
public final class MvTestSupport {

    private MvTestSupport() {
    }

    /**
     * Unpacks a template of two picture slots into the app's MV folder under md5, as a finished download
     * leaves it, and returns its folder (ending with a separator).
     */
    public static String unpackTemplate(String md5) throws IOException {
        File dir = new File(CachePaths.getMvDir() + md5);
        dir.mkdirs();
        write(new File(dir, "config.json"), "{\"settings\":{\"name\":\"song.mp4\",\"width\":544,\"height\":960,"
                + "\"duration\":3000,\"startPosition\":3000},\"pictures\":["
                + "{\"name\":\"p1.jpg\",\"width\":300,\"height\":400},{\"name\":\"p2.png\",\"width\":200,\"height\":200}]}");
        write(new File(dir, "song.mp4"), "");
        write(new File(dir, "p1.jpg"), "");
        write(new File(dir, "p2.png"), "");
        return dir.getPath() + File.separator;
    }

    /**
     * Taps the editor's photo slot as the user does, and returns the picker that it opens for a result.
     */
    public static ShadowActivity.IntentForResult tapSlot(Activity editor, int slot) {
        RecyclerView slots = editor.findViewById(R.id.picture_recycler);
        slots.measure(1000, 200);
        slots.layout(0, 0, 1000, 200);
        slots.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.template_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /**
     * The text of the toast shown last: the app's toasts carry their text in a view of their own.
     */
    public static String latestToast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.title)).getText().toString();
    }

    /**
     * The shown view whose text is text, or null.
     */
    public static View shownText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // the app's background loopers see time pass only as the main looper's clock moves on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
