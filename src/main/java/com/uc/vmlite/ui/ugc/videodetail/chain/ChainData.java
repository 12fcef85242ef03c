package com.uc.vmlite.ui.ugc.videodetail.chain;

import java.util.HashMap;
import java.util.Map;

/**
 * Arguments of an action sent down a {@link ChainNode} chain, plus a payload that a handler sets to
 * answer it.
 */
public class ChainData {
    private final Map<String, Object> values = new HashMap<>();
    private Object payload;

    public static ChainData create() {
        return new ChainData();
    }

    public ChainData put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    @SuppressWarnings("unchecked")
    public <T> T payloadOrDefault(T defaultValue) {
        return payload != null ? (T) payload : defaultValue;
    }

    /**
     * Sends this data down the chain that starts at node and returns it, so the caller can read the
     * payload. A null node sends nothing.
     */
    public ChainData dispatchTo(int action, ChainNode node) {
        if (node != null) {
            node.dispatch(action, this);
        }
        return this;
    }
}
