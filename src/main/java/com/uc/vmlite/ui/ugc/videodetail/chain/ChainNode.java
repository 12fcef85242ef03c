package com.uc.vmlite.ui.ugc.videodetail.chain;

/**
 * A link of a chain of responsibility: an action goes to this node's handler first and, when it is
 * not handled, on to the next node.
 */
public class ChainNode {
    private final ChainHandler handler;
    private ChainNode next;

    public ChainNode(ChainHandler handler) {
        this.handler = handler;
    }

    /**
     * Returns this node, so a new head can be put in front of an existing chain in one expression.
     */
    public ChainNode setNext(ChainNode next) {
        this.next = next;
        return this;
    }

    /**
     * True when some node of the chain handled the action.
     */
    public boolean dispatch(int action, ChainData data) {
        if (handler != null && handler.handle(action, data)) {
            return true;
        }
        return next != null && next.dispatch(action, data);
    }
}
