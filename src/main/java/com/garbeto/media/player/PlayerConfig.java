package com.garbeto.media.player;

/**
 * How a TexturePlayer plays its file.
 */
public class PlayerConfig {
    /**
     * Starts the file again at its end.
     */
    public boolean loop = true;
}
