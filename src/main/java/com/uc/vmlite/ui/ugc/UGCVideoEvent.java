/*
 * Event-bus message received by UGCBaseFragment; its protected constructor limits creation to
 * subclasses and this package.
 */
package com.uc.vmlite.ui.ugc;

import com.uc.vmlite.common.eventbus.EventMessage;

public class UGCVideoEvent extends EventMessage {

    protected UGCVideoEvent() {
        super(0);
    }
}
