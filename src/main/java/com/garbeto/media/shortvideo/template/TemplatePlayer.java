package com.garbeto.media.shortvideo.template;

import com.garbeto.media.shortvideo.playback.NormalPlayer;

/**
 * Plays a template: its media file's sound drives the clock, its pictures are the frames and the
 * falcon engine draws its effect at the sound's position. The media path is the template's
 * folder.
 */
public class TemplatePlayer extends NormalPlayer {

    public TemplatePlayer() {
        super(true);
        setAudioClock(new TemplateSync.AudioPtsClock(this::currentPositionMs));
    }

    @Override
    public void setMediaPath(String path) {
        super.setMediaPath(path);
        timelineController.setDataPath(path);
    }
}
