package com.uc.vmlite.ui.ugc.videodetail.chain;

/**
 * One link's work in a {@link ChainNode} chain. Returning true marks the action handled and stops
 * it; false passes it on to the next node.
 */
public interface ChainHandler {
    boolean handle(int action, ChainData data);
}
