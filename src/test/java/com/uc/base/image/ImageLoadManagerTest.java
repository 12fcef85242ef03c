/*
 * Checks ImageLoadManager against the test server. Two requests for one URL share a single
 * download and the same byte array, and its disk copy is written after the answers. A missing
 * picture ends in one failure after retries and leaves nothing in memory. A request with a storage
 * path answers from that file and fills the memory cache. The next request for that URL is then
 * answered during loadImage itself.
 */
package com.uc.base.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.uc.base.LooperWait;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadManagerTest {

    /**
     * Filled by the callback in arrival order; bytes holds the data of each success.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<byte[]> bytes = new ArrayList<>();

    private final ImageLoadManager.LoadCallback callback = new ImageLoadManager.LoadCallback() {
        @Override
        public void onSuccess(String url, byte[] data) {
            heard.add("success");
            bytes.add(data);
        }

        @Override
        public void onFailure(String url) {
            heard.add("failure");
        }

        @Override
        public void onCancel(String url) {
            heard.add("cancel");
        }
    };

    /**
     * A null storage means the picture can only come from the network or the caches.
     */
    private void load(String url, String storage) {
        ImageLoadManager.getInstance().loadImage(ImageLoadManager.ImageRequest.newBuilder()
                .setUrl(url).setStorage(storage).setObserver(callback).build());
    }

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    @Test
    public void requestsForOnePictureShareOneDownloadAndItsDiskCopy() throws Exception {
        String url = StandInServer.url() + "/media/avatar.png?n=" + System.nanoTime();
        load(url, null);
        load(url, null);
        LooperWait.until("both answers", () -> heard.size() == 2);
        assertEquals("[success, success]", heard.toString());
        // The same array, not equal copies, shows that both answers came from one download.
        assertSame(bytes.get(0), bytes.get(1));

        // the answers go out before the copy is written
        LooperWait.until("a copy in the disk cache", () -> onDisk(bytes.get(0)));
    }

    private static boolean onDisk(byte[] picture) {
        // listFiles gives null when the folder is missing, which counts as no copy yet.
        File[] cached = new File(CachePaths.getImageCacheDir()).listFiles((dir, name) -> name.endsWith(".0"));
        for (File file : cached == null ? new File[0] : cached) {
            try {
                if (Arrays.equals(picture, Files.readAllBytes(file.toPath()))) {
                    return true;
                }
            } catch (IOException e) {
                // gone or being written: looked at again
            }
        }
        return false;
    }

    @Test
    public void aMissingPictureFailsOnceItsRetriesAreSpent() {
        String url = StandInServer.url() + "/media/missing.png?n=" + System.nanoTime();
        load(url, null);
        // The loader retries before failing, so the test waits until the failure arrives.
        LooperWait.until("the failure", () -> !heard.isEmpty());
        assertEquals("[failure]", heard.toString());
        // A failed load must leave nothing in memory.
        assertNull(ImageLoadManager.getInstance().getImageData(url));
    }

    @Test
    public void aSavedFileAnswersBeforeTheNetworkAndIsThenKeptInMemory() throws Exception {
        byte[] saved = {1, 2, 3};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.gif");
        Files.write(file.toPath(), saved);
        // Nothing is served at this address, so a success can only come from the saved file.
        String url = "http://127.0.0.1:9/never/fetched.gif?n=" + System.nanoTime();

        load(url, file.getPath());
        LooperWait.until("the saved file", () -> !heard.isEmpty());
        assertEquals("[success]", heard.toString());
        assertArrayEquals(saved, bytes.get(0));

        load(url, null);
        // No waiting here: the second answer must already be in by the time loadImage returns.
        assertEquals("answered at once from memory", "[success, success]", heard.toString());
        assertArrayEquals(saved, ImageLoadManager.getInstance().getImageData(url));
    }
}
