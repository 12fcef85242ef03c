/*
 * Chooses one item in a staggered-grid RecyclerView to be active and switches off the others.
 * pickActivePosition scans the visible adapter range and keeps holders that implement Activatable
 * and show at least visibleThreshold percent of their height. It then picks either the first such
 * item or the one nearest the screen's vertical centre. activeItem remembers the choice between
 * calls, so a new pick deactivates the old item.
 */
package com.uc.vmlite.ui.ugc.channel.autoplay;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.uc.vmlite.utils.DensityUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class VisibleItemTracker {

    public static int SELECT_FIRST = 0;
    public static int SELECT_CENTER = 1;
    /**
     * Compared with SELECT_FIRST; any other value selects the item nearest the centre.
     */
    private int selectMode;
    /**
     * Minimum visible share of an item's height, in percent, for the item to be a candidate.
     */
    private int visibleThreshold;
    /**
     * The item activated by the last pick, or null; kept so the next pick can deactivate it.
     */
    private Activatable activeItem;

    /**
     * Activates one visible item: the first one in SELECT_FIRST mode, otherwise the one
     * nearest to the vertical centre of the screen. Returns its position or -1.
     */
    public int pickActivePosition(RecyclerView r) {
        boolean isStaggered = r.getLayoutManager() instanceof StaggeredGridLayoutManager;
        Activatable newItem = null;
        StaggeredGridLayoutManager staggerLayout =
            isStaggered ? (StaggeredGridLayoutManager) r.getLayoutManager() : null;
        if (staggerLayout != null) {
            // One slot per span: the layout reports the first and last visible position of each
            // column, and the min and max give the whole range to scan. For example, columns
            // starting at 4 and 5 and ending at 9 and 10 scan positions 4 to 10.
            int[] positions = new int[staggerLayout.getSpanCount()];
            int first = minValue(staggerLayout.findFirstVisibleItemPositions(positions));
            int last = maxValue(staggerLayout.findLastVisibleItemPositions(positions));
            LinkedHashMap<Integer, Activatable> visibles = new LinkedHashMap<>();
            for (int i = first; i <= last; i++) {
                RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(i);
                if (h instanceof Activatable) {
                    Activatable activatable = (Activatable) h;
                    View itemView = activatable.getView();
                    // Every Activatable in range is deactivated before the visibility check, so
                    // only the chosen item ends up active.
                    activatable.deactivate();
                    if (itemView != null && isVisibleEnough(itemView, visibleThreshold)) {
                        if (selectMode == SELECT_FIRST) {
                            if (activeItem != null && activeItem != activatable) {
                                activeItem.deactivate();
                            }
                            activatable.activate();
                            activeItem = activatable;
                            return i;
                        }
                        // LinkedHashMap keeps adapter order, and the comparison below is strict,
                        // so on equal distances the earlier position wins.
                        visibles.put(i, activatable);
                    }
                }
            }

            int dis = Integer.MAX_VALUE;
            int pos = -1;
            for (Map.Entry<Integer, Activatable> entry : visibles.entrySet()) {
                int d = distanceFromCenter(entry.getValue().getView());
                if (d < dis) {
                    dis = d;
                    newItem = entry.getValue();
                    pos = entry.getKey();
                }
            }

            // If no candidate qualified, newItem is null, the old item is deactivated and -1 is
            // returned.
            if (activeItem != newItem) {
                if (activeItem != null) {
                    activeItem.deactivate();
                }
                activeItem = newItem;
            }

            if (activeItem != null) {
                activeItem.activate();
                return pos;
            }
        }
        // Layout managers other than StaggeredGridLayoutManager are not handled and give -1.
        return -1;
    }

    /**
     * Smallest entry, e.g. {3, 5} gives 3; the array must hold at least one element.
     */
    private int minValue(int[] ints) {
        int min = ints[0];
        for (int value : ints) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    private int maxValue(int[] ints) {
        int max = ints[0];
        for (int value : ints) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public void refresh() {
        if (activeItem != null && activeItem.getView() != null && isVisibleEnough(
            activeItem.getView(), visibleThreshold)) {
            activeItem.deactivate();
        }
    }

    private int visiblePercent(View view) {
        Rect rect = new Rect();
        if (view.getLocalVisibleRect(rect)) {
            if (view.getMeasuredHeight() > 0) {
                // Visible height as a percent of measured height, e.g. 150 of 300 pixels gives 50;
                // -1 when the view has no visible part or is not yet measured.
                return rect.height() * 100 / view.getMeasuredHeight();
            }
        }
        return -1;
    }

    private int distanceFromCenter(View view) {
        int center = DensityUtils.getScreenHeight() / 2;
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        // Absolute pixel distance between the screen's vertical midpoint and the view's own
        // midpoint in screen coordinates.
        return Math.abs(center - (position[1] + view.getHeight() / 2));
    }

    private boolean isVisibleEnough(View view, int percent) {
        Rect rect = new Rect();
        return view.getLocalVisibleRect(rect) &&
            (view.getVisibility() == View.VISIBLE) &&
            (visiblePercent(view) >= percent);
    }
}
