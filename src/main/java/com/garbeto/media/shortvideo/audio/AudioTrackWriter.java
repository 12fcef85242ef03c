/*
 * Feeds an AudioTrack from its own thread: callers copy PCM chunks into a two-slot blocking queue,
 * and the writer thread takes them and writes them to the track only while it is initialized and
 * playing. When there is nothing to write it waits on a lock object, and write, play and release
 * notify that object to wake it. release ends the loop by clearing running.
 */
package com.garbeto.media.shortvideo.audio;

import android.media.AudioTrack;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioTrackWriter implements Runnable {
    /**
     * Set by pause and cleared by play or stop; it tells play whether to keep the queued chunks or
     * discard them.
     */
    private boolean paused = false;
    private AudioTrack audioTrack;
    /**
     * 1. Thread to write to audio track
     * 2. Bytes queue to write
     */
    private Thread writerThread;
    private BlockingQueue<byte[]> queue;
    private int streamType;
    private int sampleRate;
    private int channelConfig;
    private int audioFormat;
    private int bufferSize;
    private int mode;
    private boolean running = true;
    private final Object lock = new Object();

    public AudioTrackWriter(int streamType, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) {
        this.streamType = streamType;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.bufferSize = bufferSizeInBytes;
        this.audioFormat = audioFormat;
        this.mode = mode;
        createTrack();
    }

    private void createTrack() {
        this.audioTrack = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, bufferSize, mode);

        // Capacity two gives backpressure: write blocks the caller once two chunks are waiting.
        this.queue = new LinkedBlockingQueue<>(2);
        this.writerThread = new Thread(this);
        writerThread.start();
    }

    public int getState() {
        return audioTrack.getState();
    }

    public void setVolume(float volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioTrack.setVolume(volume);
        } else {
            audioTrack.setStereoVolume(volume, volume);
        }
    }

    public int getPlayState() {
        return audioTrack.getPlayState();
    }

    public void pause() {
        paused = true;
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.pause();
        }
    }

    public void flush() {
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.flush();
        }
    }

    /**
     * The playback head is reported in frames; if the track throws IllegalStateException, the
     * method returns 0.
     */
    public int getPlaybackPosition() {
        int pos = 0;
        try {
            pos = audioTrack.getPlaybackHeadPosition();
        } catch (IllegalStateException e) {
            // Position unavailable; report 0.
        }
        return pos;
    }

    /**
     * The slice is copied because the caller reuses its array as soon as this returns.
     */
    public void write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        byte[] buffer = new byte[sizeInBytes];
        System.arraycopy(audioData, offsetInBytes, buffer, 0, sizeInBytes);
        try {
            queue.put(buffer);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        wakeWriter();
    }

    public void play() {
        // A fresh start discards stale chunks, while resuming from pause keeps them and wakes the
        // thread to write them.
        if (!paused) {
            queue.clear();
        } else {
            wakeWriter();
        }
        paused = false;

        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.play();
        }
    }

    public void stop() {
        // Queued chunks are dropped so that a later play starts from new data.
        queue.clear();
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.stop();
        }
        paused = false;
    }

    public synchronized void release() {
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
        }

        // running is cleared after the track is released, and the thread is woken so it can see
        // the flag and leave its loop.
        this.running = false;
        wakeWriter();
        writerThread = null;
    }


    private void wakeWriter() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                byte[] bytes = queue.poll();
                // A chunk that is polled while the track is not playing is not written and is not
                // put back in the queue.
                if (bytes != null && audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED && AudioTrack.PLAYSTATE_PLAYING == audioTrack.getPlayState()) {
                    audioTrack.write(bytes, 0, bytes.length);
                } else {
                    synchronized (lock) {
                        // running is checked again under the lock so the thread does not wait
                        // after release has already notified it.
                        if (running) {
                            lock.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
