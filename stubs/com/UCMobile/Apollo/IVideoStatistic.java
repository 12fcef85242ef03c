package com.UCMobile.Apollo;

import java.util.HashMap;

/**
 * Stand-in for the maker's player SDK (com.UCMobile.Apollo): receiver of the statistics that the
 * player and the preloader report. Returns whether the map was taken.
 */
public interface IVideoStatistic {
    boolean upload(HashMap<String, String> map);
}
