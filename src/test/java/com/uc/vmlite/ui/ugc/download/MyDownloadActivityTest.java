/*
 * Drives MyDownloadActivity over files written to the movies directory before each test, one
 * carrying fb and one wa in its name, the latter dated two days back. open builds the screen and
 * waits for its list; row forces a fixed-size layout so a position's holder exists, and text reads
 * each row as a day label, a video path or blank. The tests long-press, tap and confirm dialogs as
 * a user would, waiting through LooperWait for a file deletion, a retried download or a filtered
 * list.
 */
package com.uc.vmlite.ui.ugc.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.download.DownloadInfo;
import com.uc.vmlite.download.DownloadManager;
import com.uc.vmlite.download.DownloadTestSupport;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.ugc.download.show.DownloadItemData;
import com.uc.vmlite.ui.ugc.download.show.DownloadListAdapter;
import com.uc.vmlite.ui.ugc.download.show.GroupItemView;
import com.uc.vmlite.utils.StorageUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The My Downloads screen: saved videos grouped by day, deleting, retrying and the source filter. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest extends DownloadTestSupport {
    /**
     * Per-test state: twoSavedVideos sets the files, open sets the screen and its download list.
     */
    private File fromFacebook, fromWhatsApp;
    private MyDownloadActivity screen;
    private RecyclerView list;

    @Before
    public void twoSavedVideos() throws Exception {
        fromFacebook = new File(StorageUtils2.getMoviesDir(), "ElveRixLite_fb_11.mp4");
        fromWhatsApp = new File(StorageUtils2.getMoviesDir(), "ElveRixLite_wa_12.mp4");
        Files.write(fromFacebook.toPath(), sampleVideo());
        Files.write(fromWhatsApp.toPath(), sampleVideo());
        // Two days back puts the WhatsApp file in a second day group, after Today.
        fromWhatsApp.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600_000L);
    }

    private void open() {
        screen = Robolectric.buildActivity(MyDownloadActivity.class, new Intent().putExtra("refer", "home")).setup().get();
        ViewGroup content = screen.findViewById(R.id.view_download_content_container);
        // The list is the first child of the content container; the wait covers its rows arriving
        // after setup.
        list = (RecyclerView) content.getChildAt(0);
        LooperWait.until("the list", () -> list.getAdapter().getItemCount() > 0);
    }

    /** The row at position, once the list has laid out its latest data. */
    private static View row(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 4000);
        // Measuring and laying out at 720 by 4000 px makes the list bind its latest data;
        // findViewHolderForAdapterPosition gives null for a position not laid out, which would
        // fail here.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(int position) {
        return row(list, position);
    }

    private String text(int position) {
        row(position);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // GroupItemView is checked before ViewGroup, so a day row never reads as a video; any
        // other row, such as the trailing one, reads as blank.
        return holder.itemView instanceof GroupItemView ? "day " + ((GroupItemView) holder.itemView).getText()
                : holder.itemView instanceof ViewGroup ? "video " + ((DownloadListAdapter.ItemViewHolder) holder).downloadView.getBindData().getFilePath()
                : "blank";
    }

    @Test
    public void savedVideosShowByDayAndTheChosenOneIsDeleted() {
        open();
        // Five rows: Today, the Facebook file, the older day, the WhatsApp file and a blank row at
        // the end.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("day Today", text(0));
        assertEquals("video " + fromFacebook.getPath(), text(1));
        assertTrue(text(2).startsWith("day 20"));
        assertEquals("video " + fromWhatsApp.getPath(), text(3));
        assertEquals("blank", text(4));

        View deleteBar = screen.findViewById(R.id.view_delete_container);
        // A long press starts choosing, which shows the delete bar.
        row(1).performLongClick();
        assertEquals(View.VISIBLE, deleteBar.getVisibility());
        // back leaves the choosing, not the screen
        screen.onBackPressed();
        assertEquals(View.GONE, deleteBar.getVisibility());
        assertFalse(screen.isFinishing());

        row(1).performLongClick();
        screen.findViewById(R.id.tv_delete_button).performClick();
        // Nothing is deleted until the dialog is confirmed, and the test waits for the file to go
        // rather than checking at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        LooperWait.until("the file to go", () -> !fromFacebook.exists());
        // With its only video gone the Today group goes too: the older day, the WhatsApp file and
        // the blank row leave three.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("video " + fromWhatsApp.getPath(), text(1));
        assertEquals(View.GONE, deleteBar.getVisibility());
        assertTrue(fromWhatsApp.exists());

        // opened on its own, as from the download notice: back leads home
        screen.findViewById(R.id.back_img).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadIsRetriedFromItsCell() throws Exception {
        DownloadInfo failed = new DownloadInfo();
        failed.setUrl(server + "/video/3002.mp4");
        File target = new File(StorageUtils2.getMoviesDir(), "ElveRixLite_3002.mp4");
        failed.setFilePath(target.getPath());
        failed.setSource(4);
        failed.setStatus(3);
        // Set with status 3 and a finish time a minute ahead, the record sorts newest and sits at
        // position 1 under Today, giving six rows.
        failed.setFinishTime(System.currentTimeMillis() + 60_000);
        DownloadManager.getInstance().insertInfo(failed);
        open();

        assertEquals(6, list.getAdapter().getItemCount());
        View cell = row(1);
        DownloadItemData shown = ((DownloadListAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(1)).downloadView.getBindData();
        assertEquals(failed.getUrl(), shown.getUrl());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.view_download_fail_container).getVisibility());

        cell.findViewById(R.id.iv_download_retry_button).performClick();
        // The bound data itself moves to status 4 when the retried download ends; the fail and
        // progress views are then both hidden.
        LooperWait.until("the download", () -> shown.getStatus() == 4);
        assertEquals(View.GONE, cell.findViewById(R.id.view_download_fail_container).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.view_downloading_container).getVisibility());
        // The retry writes the server's bytes for /video/3002.mp4 to the target, which must equal
        // sampleVideo.
        assertArrayEquals(sampleVideo(), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void sourceFilterKeepsAllInStepAndShowsOnlyTheChosenSources() {
        open();
        // The header is the container's second child; its second child opens the source dialog.
        ViewGroup header = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.view_download_content_container)).getChildAt(1);
        header.getChildAt(1).performClick();
        RecyclerView sources = ShadowDialog.getLatestDialog().findViewById(R.id.rv_download_source);
        TextView ok = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_container)).getChildAt(1);
        // rows: all, WhatsApp, Facebook, Instagram, trending
        assertTrue(checked(sources, 0));

        // Choosing one source clears all, and clearing the only chosen source sets all again.
        row(sources, 1).performClick();
        assertFalse(checked(sources, 0));
        row(sources, 1).performClick();
        assertTrue(checked(sources, 0));
        // Tapping all while it is set clears it and leaves row 1 clear too, so nothing is chosen
        // and OK stops being clickable.
        row(sources, 0).performClick();
        assertFalse(checked(sources, 1));
        assertFalse(ok.isClickable());

        row(sources, 1).performClick();
        assertTrue(ok.isClickable());
        ok.performClick();
        // Only WhatsApp left: its day, its file and the blank row make three.
        LooperWait.until("the filtered list", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("video " + fromWhatsApp.getPath(), text(1));
    }

    private static boolean checked(RecyclerView sources, int position) {
        ImageView check = (ImageView) ((ViewGroup) row(sources, position)).getChildAt(2);
        // A row counts as checked when its third child's drawable was made from
        // icon_selected_small.
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.icon_selected_small;
    }
}
