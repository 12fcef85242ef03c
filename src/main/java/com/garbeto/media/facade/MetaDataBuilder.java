package com.garbeto.media.facade;

/**
 * Sends what the media engine learns while working, such as the formats it met, as named events
 * of key/value pairs to one listener that the app sets.
 */
public class MetaDataBuilder {
    public interface EventListener {
        /**
         * args holds alternating keys and values.
         */
        void onEvent(String name, Object[] args);
    }

    private static final MetaDataBuilder INSTANCE = new MetaDataBuilder();
    private volatile EventListener listener;

    public static MetaDataBuilder getInstance() {
        return INSTANCE;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public void put(String name, String key, String value) {
        EventListener current = listener;
        if (current != null) {
            current.onEvent(name, new Object[]{key, value});
        }
    }
}
