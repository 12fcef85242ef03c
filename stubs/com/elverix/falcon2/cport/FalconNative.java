package com.elverix.falcon2.cport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the falcon effect engine's native library, which cannot be had. It keeps the
 * effects, their state and parameters, and the engine and context parameters that the Java side
 * sets, but renders nothing: draw hands the input texture back, so frames pass through unchanged.
 * Listeners are accepted and never called, since it detects no faces or voice.
 */
public class FalconNative {
    private static final Map<String, String> engineParams = new ConcurrentHashMap<>();
    private static final AtomicLong nextEffectId = new AtomicLong(1);

    private final Map<Long, Map<String, String>> effects = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> contextParams = new ConcurrentHashMap<>();
    private volatile boolean paused;

    public FalconNative(Object voiceListener, Object detectListener, int sampleRate, int framesPerBuffer) {
    }

    public static void setEngineParam(String key, String value) {
        engineParams.put(key, value);
    }

    /**
     * Returns the new effect's id, or 0 for an empty path.
     */
    public long addEffect(String path) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        long id = nextEffectId.getAndIncrement();
        Map<String, String> effect = new ConcurrentHashMap<>();
        effect.put("path", path);
        effect.put("visible", "true");
        effects.put(id, effect);
        return id;
    }

    public void removeEffect(long id) {
        effects.remove(id);
    }

    public void changeEffectState(long id, boolean visible) {
        setEffectParam(id, "", "visible", String.valueOf(visible));
    }

    public void setEffectPosition(long id, float x, float y, float z) {
        setEffectParam(id, "", "position", x + "," + y + "," + z);
    }

    public void setEffectParam(long id, String subEffect, String key, String value) {
        Map<String, String> effect = effects.get(id);
        if (effect != null && value != null) {
            effect.put(subEffect.isEmpty() ? key : subEffect + "." + key, value);
        }
    }

    public void setContextParam(int key, int value) {
        contextParams.put(key, value);
    }

    /**
     * Stops the effects' own music; this stand-in plays none.
     */
    public void clearPlayer() {
    }

    public int draw(int texId, int width, int height, int orientation, long timeMs) {
        return texId;
    }

    /**
     * Draws nothing into fbo, as draw adds nothing to the frame.
     */
    public void drawToFbo(int texId, int width, int height, int fbo) {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void restart() {
        paused = false;
    }

    public void release() {
        effects.clear();
        contextParams.clear();
    }
}
