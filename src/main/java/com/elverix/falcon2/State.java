package com.elverix.falcon2;

/**
 * What the engine plays now: the normalised path of the current effect, or null for none.
 */
public class State {
    private volatile String currentEffect;
    /**
     * True while an effect plays music of its own; the effects of this program carry none.
     */
    private volatile boolean music;

    public String getCurrentEffect() {
        return currentEffect;
    }

    public void setCurrentEffect(String currentEffect) {
        this.currentEffect = currentEffect;
    }

    public boolean hasMusic() {
        return music;
    }
}
