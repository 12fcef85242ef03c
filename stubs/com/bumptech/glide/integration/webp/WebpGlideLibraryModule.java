/*
 * Registers only a ByteBuffer decoder for animated WebP, while Glide's WebP integration also
 * decodes InputStream sources and static WebP itself.
 */
package com.bumptech.glide.integration.webp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.module.LibraryGlideModule;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for Glide's WebP integration (none is served for Glide 4.9): registers a decoder that turns
 * animated WebP data into a WebpDrawable. Static WebP stays with Glide's own bitmap decoders.
 */
public class WebpGlideLibraryModule extends LibraryGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.prepend(ByteBuffer.class, WebpDrawable.class, new AnimatedWebpDecoder(context.getApplicationContext()));
    }

    static class AnimatedWebpDecoder implements ResourceDecoder<ByteBuffer, WebpDrawable> {
        private final Context context;

        AnimatedWebpDecoder(Context context) {
            this.context = context;
        }

        /**
         * An animated WebP is a RIFF "WEBP" file whose first chunk is "VP8X" with the animation flag
         * (0x02) set.
         */
        @Override
        public boolean handles(ByteBuffer source, Options options) {
            int p = source.position();
            return source.remaining() > 20 && tag(source, p, "RIFF") && tag(source, p + 8, "WEBP")
                    && tag(source, p + 12, "VP8X") && (source.get(p + 20) & 0x02) != 0;
        }

        private static boolean tag(ByteBuffer source, int index, String tag) {
            for (int i = 0; i < tag.length(); i++) {
                if (source.get(index + i) != tag.charAt(i)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Ignores width and height, where the library downsamples by a sample size taken from
         * them.
         */
        @Override
        public Resource<WebpDrawable> decode(ByteBuffer source, int width, int height, Options options) throws IOException {
            Drawable frames;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                frames = ImageDecoder.decodeDrawable(ImageDecoder.createSource(source));
            } else {
                byte[] bytes = new byte[source.remaining()];
                source.get(bytes);
                Bitmap first = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (first == null) {
                    return null;
                }
                frames = new BitmapDrawable(context.getResources(), first);
            }
            return new WebpDrawable.WebpResource(new WebpDrawable(frames));
        }
    }
}
