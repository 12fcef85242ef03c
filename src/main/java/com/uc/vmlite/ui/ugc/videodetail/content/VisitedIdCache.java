package com.uc.vmlite.ui.ugc.videodetail.content;

import java.util.HashSet;
import java.util.Set;

/**
 * Pager positions whose video detail was already loaded, so each position loads once while the
 * detail page lives.
 */
public class VisitedIdCache {
    private static final Set<Integer> visited = new HashSet<>();

    public static boolean isVisited(int position) {
        return visited.contains(position);
    }

    public static void markVisited(int position) {
        visited.add(position);
    }

    public static void clearAll() {
        visited.clear();
    }
}
