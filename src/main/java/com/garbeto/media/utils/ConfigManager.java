package com.garbeto.media.utils;

/**
 * Media switches delivered with the app's config, such as "audio-mixed". The app hands in where
 * they are read from; until then every key reads null.
 */
public class ConfigManager {
    public interface Source {
        String get(String key);
    }

    private static final ConfigManager INSTANCE = new ConfigManager();
    private volatile Source source;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public String getValue(String key) {
        Source current = source;
        return current == null ? null : current.get(key);
    }
}
