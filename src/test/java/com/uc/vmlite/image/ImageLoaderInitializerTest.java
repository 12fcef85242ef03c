/*
 * Checks that the memory cache ImageLoaderInitializer sets up on the ImageLoader singleton holds
 * at most 40 images and evicts the one used longest ago.
 */
package com.uc.vmlite.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderInitializerTest {

    @Test
    public void memoryKeepsTheFortyImagesUsedLast() {
        ImageLoaderInitializer.initialize(RuntimeEnvironment.getApplication());
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // Cleared first so only this test's keys count.
        cache.clear();
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            cache.put("poster" + i, image);
        }
        // Reading poster0 and rewriting poster1 make them the newest. When poster40 becomes the
        // 41st key, eviction falls on poster2, the oldest one left.
        cache.get("poster0");
        cache.put("poster1", image);
        cache.put("poster40", image);

        assertEquals(40, cache.keys().size());
        assertNotNull(cache.get("poster0"));
        assertNotNull(cache.get("poster1"));
        assertNull(cache.get("poster2"));
    }
}
