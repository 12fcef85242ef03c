/*
 * Exercises TemplateMp4Generator2 failing to make an MV from a template folder. A config.json, a
 * silent song track and a copying video/avc encoder are set up under Robolectric, and generate
 * runs the generator with an output size limit of 720x1280, waits for its finish, stop or error,
 * and returns the error code. The test runs it twice: once against a missing folder and once
 * against the real one, where the fake codec has no input surface. Each run must report its code
 * and leave no mv.mp4.
 */
package com.garbeto.media.shortvideo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.garbeto.media.nier.NierConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TemplateMp4Generator2Test {

    /**
     * Makes the MV of the template in srcPath as the upload's compose task does, and returns the error
     * it reports, or 0.
     */
    private static int generate(String srcPath, TemplateConfig config, File mv) throws Exception {
        // Stays 0 when the run ends through onFinish or onStop, so 0 means no error.
        AtomicInteger error = new AtomicInteger();
        CountDownLatch ended = new CountDownLatch(1);
        TemplateMp4Generator2.generate(TemplateMp4Generator2.TemplateArgs.builder().srcPath(srcPath)
                .dstPath(mv.getPath()).maxWidth(720).maxHeight(1280).maxBitrate(6500).build(), config,
                new TemplateListener() {
                    @Override
                    public void onFinish() {
                        ended.countDown();
                    }

                    @Override
                    public void onError(String tag, String op, int code, String errorInfo) {
                        error.set(code);
                        ended.countDown();
                    }

                    @Override
                    public void onStop() {
                        ended.countDown();
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
        // Fails the test if none of the three endings arrives within 30 s.
        assertTrue(ended.await(30, TimeUnit.SECONDS));
        return error.get();
    }

    /**
     * Making an MV fails with the code that says why, and leaves no half-written file behind.
     */
    @Test
    public void failedMvReportsWhyAndLeavesNoFile() throws Exception {
        // The generator reads the context through NierConfig, so it is set before any run.
        NierConfig.setContext(RuntimeEnvironment.getApplication());
        File template = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tpl");
        template.mkdirs();
        // One 544x960 template lasting 400, whose sound is song.m4a and which names a single
        // 90x160 picture.
        Files.write(new File(template, "config.json").toPath(), ("{\"settings\":{\"name\":\"song.m4a\",\"width\":544,"
                + "\"height\":960,\"duration\":400},\"pictures\":[{\"name\":\"p1.png\",\"width\":90,\"height\":160}]}")
                .getBytes(StandardCharsets.UTF_8));
        File song = new File(template, "song.m4a");
        Files.write(song.toPath(), new byte[16]);
        // A 1024-byte AAC track at 44100 Hz with 2 channels for the song file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[1024]);
        // The fake encoder copies input to output with 1024-byte buffers; it exists so encoder
        // setup can succeed.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        TemplateConfig config = TemplateConfigIo.loadConfig(template.getPath());
        File mv = new File(template, "mv.mp4");

        // The folder "gone" does not exist, and that case must give 1501.
        assertEquals(1501, generate(new File(template, "gone").getPath() + File.separator, config, mv));
        assertFalse(mv.exists());

        // Robolectric's codec gives no input surface (the start's PhoneMediaCodec does), so no frame reaches the encoder
        assertEquals(1502, generate(template.getPath() + File.separator, config, mv));
        assertFalse(mv.exists());
        // After the second run, falcon.json must be a file in the template folder even though no
        // MV is left there.
        assertTrue(new File(template, "falcon.json").isFile());
    }
}
