/*
 * Drives AlbumVideoUploadActivity against a media store provider that always returns two clips
 * from app storage: a three-byte short one and the sample video. Picking the short clip and
 * posting shows the minimum-length toast and keeps the page open. Picking the long one copies it
 * to a .vcache file and passes an UgcVideoInfo to the Upload listeners, where the test catches it.
 * The clips' files, the provider and the signed-in user are set before each test, and the listener
 * is added before the activity is built.
 */
package com.uc.vmlite.business.localvideos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.download.DownloadTestSupport;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Posting a video from the phone's album: the album grid, the length rule and the hand-off to upload. */
@RunWith(RobolectricTestRunner.class)
public class AlbumVideoUploadActivityTest extends DownloadTestSupport {
    /**
     * Static so the provider, which Robolectric creates, can read the paths set in the setup.
     */
    private static File shortClip, longClip;
    /** Kept here: the upload's listener list holds its listeners weakly. */
    private Upload.Listener uploads;

    /** The phone's media store, holding the two clips, newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, selection and order. addRow needs one value per projected column,
            // so the activity's query must ask for exactly five columns, in the order these values
            // follow.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{shortClip.getPath(), "short.mp4", 200L, 1L, 2000});
            rows.addRow(new Object[]{longClip.getPath(), "long.mp4", 100L, 2L, 10000});
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void twoClipsOnThePhone() throws Exception {
        File camera = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        shortClip = new File(camera, "short.mp4");
        longClip = new File(camera, "long.mp4");
        Files.write(shortClip.toPath(), new byte[]{1, 2, 3});
        // The clips are real files because the upload copies the chosen one byte for byte.
        Files.write(longClip.toPath(), sampleVideo());
        // Registered under MediaStore.AUTHORITY so the activity's media store queries reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // A uid and ticket make the app see a signed-in user; the uid comes back in the posted
        // info.
        AppConfig.setConfig("uid", "1001");
        AppConfig.setConfig("ticket", "ticket-1001");
    }

    @Test
    public void chosenClipIsCopiedAndHandedToUploadOnlyIfLongEnough() throws Exception {
        List<UgcVideoInfo> started = new CopyOnWriteArrayList<>();
        uploads = new Upload.Listener() {
            @Override
            public void onStart(UgcVideoInfo info) {
                started.add(info);
            }
        };
        // Added before the activity starts, so the start of the upload is not missed.
        Upload.addListener(uploads);
        AlbumVideoUploadActivity album = Robolectric.buildActivity(AlbumVideoUploadActivity.class).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerView);
        // The album loads off the main thread, so the grid is polled until it has rows.
        LooperWait.until("the album", () -> grid.getAdapter().getItemCount() > 0);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, album.findViewById(R.id.lay_empty).getVisibility());

        // Position 0 is the short clip, the first cursor row, as the length toast that follows
        // shows.
        pick(grid, 0);
        album.findViewById(R.id.iv_video_post).performClick();
        assertEquals(album.getString(R.string.video_time_length_min), latestToast());
        // The clip is too short, so the page stays open.
        assertFalse(album.isFinishing());

        pick(grid, 1);
        album.findViewById(R.id.iv_video_post).performClick();
        // The upload's start is reported off the test thread, so the test waits for it.
        LooperWait.until("the hand-off to upload", () -> !started.isEmpty());
        assertTrue(album.isFinishing());
        UgcVideoInfo posted = started.get(0);
        assertEquals(2, posted.recordType);
        assertEquals("1001", posted.uid);
        // The upload gets a copy with a .vcache name that holds the clip's bytes, not the album
        // file itself.
        assertTrue(posted.videoPath.endsWith(".vcache"));
        assertArrayEquals(sampleVideo(), Files.readAllBytes(new File(posted.videoPath).toPath()));
    }

    private static void pick(RecyclerView grid, int position) {
        // Lays the grid out at 720 by 2000 so view holders exist; findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.view_select_container).performClick();
    }

    private static String latestToast() {
        LooperWait.until("a toast", () -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom view, and its text sits in the title view.
        return ((TextView) toast.getView().findViewById(R.id.title)).getText().toString();
    }
}
