/*
 * Contract for firing popup triggers by source and for registering listeners that receive that
 * source.
 */
package com.uc.base.push.popup;

public interface PopupTrigger {
    public void trigger(String source);
    public void addListener(TriggerListener listener);

    public interface TriggerListener {
        void onTriggered(String source);
    }
}
