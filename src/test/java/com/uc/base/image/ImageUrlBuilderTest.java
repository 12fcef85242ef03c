/*
 * Checks how ImageUrlBuilder puts size parameters into image URLs. A poster is asked for at a
 * width derived from the target and at its own aspect. Size parameters already in a query are
 * replaced in place, keeping the rest of the query, and missing ones are appended. URLs of other
 * hosts, or with a zero size, come back unchanged.
 */
package com.uc.base.image;

import static org.junit.Assert.assertEquals;

import com.uc.vmlite.ui.ugc.UGCVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUrlBuilderTest {

    @Test
    public void aPosterIsAskedForInTheNearestSizeAtItsOwnAspect() {
        UGCVideo video = new UGCVideo();
        video.setPoster("http://static1.cdnhost.example/p/a.jpg");
        video.setPosterWidth(720);
        video.setPosterHeight(1280);
        // The height keeps the poster's aspect: 510 * 1280 / 720 is 906.67, written as h_906.
        assertEquals("http://static1.cdnhost.example/p/a.jpg?x-oss-process=image/resize,m_fill,w_510,h_906/format,webp/quality,q_90",
                ImageUrlBuilder.resizeItemUrl(video, 1080));
        // A null video yields an empty string rather than a URL.
        assertEquals("", ImageUrlBuilder.resizeItemUrl(null, 1080));
    }

    @Test
    public void sizesAlreadyInTheUrlAreReplaced() {
        assertEquals("http://static2.cdnhost.example/a.jpg?x-oss-process=image/resize,m_fill,w_340,h_340/format,webp&t=1",
                ImageUrlBuilder.resizeUrl("http://static2.cdnhost.example/a.jpg?x-oss-process=image/resize,m_fill,w_100,h_100/format,webp&t=1", 340));
        // With a height of 0 only the width is written, as 300x.
        assertEquals("http://img.cdnhost.example/a.jpg?gyunoplist=,88,webp;3,300x&k=1",
                ImageUrlBuilder.resizeUrlToSize("http://img.cdnhost.example/a.jpg?gyunoplist=,88,webp;3,10x10&k=1", 300, 0));
        // The query has no size parameter, so one is appended after k=1.
        assertEquals("http://img.cdnhost.example/a.jpg?k=1&gyunoplist=,88,webp;3,64x64",
                ImageUrlBuilder.resizeUrl("http://img.cdnhost.example/a.jpg?k=1", 64));
    }

    @Test
    public void otherHostsAndEmptySizesAreLeftAlone() {
        assertEquals("http://other.example/a.jpg", ImageUrlBuilder.resizeUrl("http://other.example/a.jpg", 64));
        assertEquals("http://img.cdnhost.example/a.jpg", ImageUrlBuilder.resizeUrlToSize("http://img.cdnhost.example/a.jpg", 0, 0));
        assertEquals("a.jpg", ImageUrlBuilder.fileNameOf("http://h.example/x/a.jpg?w=1"));
    }
}
