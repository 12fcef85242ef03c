/*
 * Event built on EventMessage, handing the given version int to its constructor.
 */
package com.uc.vmlite.entity.event;

import com.uc.vmlite.common.eventbus.EventMessage;

public class UpgradeEvent extends EventMessage {

    public UpgradeEvent(int version) {
        super(version);
    }
}
