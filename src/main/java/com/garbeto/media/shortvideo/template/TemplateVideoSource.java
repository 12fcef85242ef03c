package com.garbeto.media.shortvideo.template;

import android.content.Context;

import com.elverix.falcon2.base.IClock;
import com.garbeto.media.falcon.EmptyPreTreatment;
import com.garbeto.media.falcon.FalconProcessor;
import com.garbeto.media.shortvideo.timeline.TimelineController;

/**
 * Draws a template's effect over each frame with the falcon engine, at the time of the clock it
 * is given. The data path is the template's folder, whose falcon.json describes the effect.
 */
public class TemplateVideoSource extends TimelineController {
    private final FalconProcessor falcon;
    private String templateDir;

    public TemplateVideoSource(Context context) {
        super(context);
        falcon = new FalconProcessor(context);
        // A template needs no beauty or lookup step before its effect.
        falcon.setPreTreatment(new EmptyPreTreatment());
    }

    @Override
    public void setClock(IClock clock) {
        falcon.setClock(clock);
    }

    @Override
    public void setDataPath(String path) {
        templateDir = path;
    }

    /**
     * Called with the EGL context current: a fresh engine is made for width x height frames.
     */
    @Override
    public void configure(int width, int height, boolean autoPlay) {
        falcon.destroy();
        falcon.setSize(width, height);
        falcon.init();
        falcon.setEffect(templateDir);
    }

    @Override
    public int process(int width, int height, int textureId, long endPts) {
        return falcon.process(textureId);
    }

    @Override
    public void pause() {
        super.pause();
        falcon.destroy();
    }

    @Override
    public void stop() {
        super.stop();
        falcon.destroy();
    }
}
