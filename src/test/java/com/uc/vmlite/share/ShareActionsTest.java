package com.uc.vmlite.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.download.DownloadTestSupport;
import com.uc.vmlite.ui.ugc.UGCVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

/** Saving a video to the phone from a feed, a status list or a video's page. */
@RunWith(RobolectricTestRunner.class)
public class ShareActionsTest extends ShareTestSupport {

    /**
     * Fetches the video again from the server each time and parses its download count, so the
     * count reflects every download recorded so far.
     */
    private static int downloads(String id) {
        return Integer.parseInt(video(id).getDownloadCount());
    }

    @Test
    public void statusVideoIsSavedOnceAndTheFloatBallOffered() throws Exception {
        UGCVideo video = video("3004");
        // The count before the save. The server is expected to raise it by exactly one.
        int downloaded = downloads("3004");
        Activity statuses = page();
        DownloadTestSupport.Recorder saving = new DownloadTestSupport.Recorder();
        ShareActions.downloadForShare(video, statuses, "UGCVideoStatus", "status_item_download", saving);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.findViewById(R.id.progressBar1) != null);
        // The download runs off the test thread, so the test waits for the recorder's final event
        // before reading anything.
        LooperWait.until("the download", saving::ended);

        // The last event is "success " followed by the saved file's path. Cutting off that prefix
        // leaves the path.
        String path = saving.events.get(saving.events.size() - 1).substring("success ".length());
        assertArrayEquals(DownloadTestSupport.sampleVideo(), Files.readAllBytes(new File(path).toPath()));
        assertFalse(progress.isShowing());
        LooperWait.until("the toast", () -> "Saved to your gallery".equals(toast()));
        // The count is read from the server repeatedly until it rises, since the app reports the
        // download separately.
        LooperWait.until("the download count", () -> downloads("3004") == downloaded + 1);
        // the ball that would show new statuses can't yet: the guide offers to turn it on
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertTrue(guide.findViewById(R.id.btnRight) != null);
        guide.dismiss();

        // saved already: no second download
        DownloadTestSupport.Recorder again = new DownloadTestSupport.Recorder();
        ShareActions.downloadForShare(video, statuses, "UGCVideoStatus", "status_item_download", again);
        LooperWait.until("the answer", again::ended);
        // The second save answers with success and the same path, and records nothing else.
        assertEquals(List.of("success " + path), again.events);
        // and no progress sheet: the last dialog is still the guide
        assertEquals(guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadSavesNothing() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port. Closing the socket at the end of the try leaves
        // nothing listening, so the download's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // a video on a host that can't be reached
        UGCVideo video = new UGCVideo();
        video.setId("3005");
        video.setUrl("http://127.0.0.1:" + closedPort + "/video/3005.mp4");
        DownloadTestSupport.Recorder saving = new DownloadTestSupport.Recorder();
        ShareActions.downloadForShare(video, page(), "home", "channel_item_download", saving);
        LooperWait.until("the failure", saving::ended);
        // The recorder's last event for a failed download is "failed 0".
        assertEquals("failed 0", saving.events.get(saving.events.size() - 1));
        LooperWait.until("the toast", () -> "Download failed".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No file may be left at the path where the download would have been saved.
        assertFalse(new File(ShareManager.getInstance().getSharePath(null, ShareTypes.ShareChannel.Download, video)).exists());
    }
}
