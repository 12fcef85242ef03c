package com.garbeto.media.shortvideo.timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * Clips placed on a timeline by their offsets. A clip plays from its offset until the next clip
 * starts.
 */
public class ClipTimeline {
    private final List<Clip> clips = new ArrayList<>();

    public synchronized void add(Clip clip) {
        int index = 0;
        while (index < clips.size() && clips.get(index).offsetMs <= clip.offsetMs) {
            index++;
        }
        clips.add(index, clip);
    }

    /**
     * The last clip starting at or before timeMs, or null before the first one.
     */
    public synchronized Clip getClipAt(long timeMs) {
        Clip found = null;
        for (Clip clip : clips) {
            if (clip.offsetMs > timeMs) {
                break;
            }
            found = clip;
        }
        return found;
    }
}
