/*
 * Every event is a ClickEvent with module "language" and the given action id. An optional filler
 * adds parameters before LogWriter sends the event.
 */
package com.uc.vmlite.ui.ugc.language;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;

/**
 * Sends click events of the language selector.
 */
public class LanguageTracker {

    public static void trackDefaultClick() {
        // A null filler sends the event with module and action only.
        sendEvent("click_A", null /*filler*/);
    }

    static void trackLanguageClick(String name) {
        sendEvent("click_language", arg -> addLanguageArg(name, arg));
    }

    private static void addLanguageArg(String name, ClickEvent arg) {
        if (arg != null) arg.addParam("language", name);
    }

    static void trackCloseWindow() {
        sendEvent("close_language_window", null /*filler*/);
    }

    static void trackEnglishModeSwitch(String pillType) {
        sendEvent("switch_english_model", arg -> addEnglishModeArg(pillType, arg));
    }

    private static void addEnglishModeArg(String pillType, ClickEvent arg) {
        if (arg != null) arg.addParam("english_model", pillType);  // on or off
    }

    interface TrackArgsFiller {
        void addArgs(ClickEvent arg);
    }

    /**
     * The filler runs after module and action are set and before sendLog. It always gets the event
     * created here, so the fillers' null checks never trigger.
     */
    private static void sendEvent(String id, TrackArgsFiller filler) {
        ClickEvent event = new ClickEvent();
        event.setClickModule("language");
        event.setClickAction(id);
        if (filler != null) {
            filler.addArgs(event);
        }
        LogWriter.sendLog(event);
    }
}
