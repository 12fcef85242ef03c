/*
 * Writes a liked video through ObjectCache to a file in the app's cache directory, reads it back,
 * and checks that the restored object still notifies a new like observer: first of the stored
 * value, then of a change.
 */
package com.uc.vmlite.ui.ugc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uc.vmlite.storage.cache.ObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UGCVideoTest {

    /** A video read back from the feed cache on disk tells its card's observers of its like. */
    @Test
    public void videoReadBackFromDiskStillTellsOfItsLike() {
        UGCVideo video = new UGCVideo();
        video.setId("3001");
        video.setLiked(true);
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feed").getPath();
        ObjectCache.writeObject(video, path);

        UGCVideo read = (UGCVideo) ObjectCache.readObject(path);
        List<Boolean> liked = new ArrayList<>();
        read.observeLiked(liked::add);
        // Idling the main looper before each check lets queued notifications run; the observer
        // first hears the stored true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true]", liked.toString());
        read.setLiked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true, false]", liked.toString());
    }
}
