/*
 * Turns a flat list of downloads into the adapter's sectioned list. Items are bucketed by
 * formatted finish date and each bucket is sorted newest first. Buckets are then ordered by
 * timestamp, and each is emitted after a divider row of view type 1, with one view type 3 blank
 * row closing the list. sortByTime applies the same newest-first order to a flat list in place.
 */
package com.uc.vmlite.ui.ugc.download;

import android.content.Context;

import com.uc.vmlite.R;
import com.uc.vmlite.download.DownloadInfo;
import com.uc.vmlite.ui.ugc.download.show.DownloadItemData;
import com.uc.vmlite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

class DownloadListSorter {

    public static List<DownloadItemData> groupByDate(Context context, List<DownloadItemData> list) {
        String dateLabel;
        HashMap<String, DateGroup> groupMap = new HashMap<>();
        for (DownloadItemData item : list) {
            dateLabel = TimeUtils.formatDotDate(item.getFinishTime());
            item.setName(dateLabel);
            // Each item's name ends up as its group label: the today string when the finish time
            // falls on the current day, otherwise the formatted date.
            item.setName(TimeUtils.isSameDay(item.getFinishTime()) ?
                    context.getResources().getString(R.string.download_date_today) : dateLabel);

            // The key is the formatted date, not the label, so items from one day share a group;
            // the group's timestamp is the finish time of the first item seen for that day, not
            // necessarily the newest.
            if (groupMap.containsKey(dateLabel)) {
                groupMap.get(dateLabel).getItems().add(item);
            } else {
                DateGroup group = new DateGroup();
                group.setTimestamp(item.getFinishTime());
                group.getItems().add(item);
                groupMap.put(dateLabel, group);
            }
        }

        List<DateGroup> groups = new ArrayList<>();
        for (DateGroup group : groupMap.values()) {
            // Newest first: the comparator returns 1 when o1 finished earlier, so finish times
            // 100, 300, 200 sort to 300, 200, 100; it casts to DownloadInfo, so every item must be
            // one.
            Collections.sort(group.getItems(), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    DownloadInfo info1 = (DownloadInfo) o1;
                    DownloadInfo info2 = (DownloadInfo) o2;
                    return info1.getFinishTime() < info2.getFinishTime() ? 1 :
                            info1.getFinishTime() == info2.getFinishTime() ? 0 : -1;
                }
            });
            groups.add(group);
        }

        // HashMap values come out in no fixed order, so this sort by group timestamp, again newest
        // first, is what sets the section order.
        Collections.sort(groups, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                DateGroup group1 = (DateGroup) o1;
                DateGroup group2 = (DateGroup) o2;
                return group1.getTimestamp() < group2.getTimestamp() ? 1 :
                        group1.getTimestamp() == group2.getTimestamp() ? 0 : -1;
            }
        });

        List<DownloadItemData> result = new ArrayList<>();
        DownloadItemData dateItemData;
        long stamp;
        for (DateGroup group : groups) {
            dateItemData = new DownloadItemData();
            dateItemData.setFinishTime(group.getTimestamp());
            // divider item
            dateItemData.setViewType(1);
            stamp = dateItemData.getFinishTime();
            dateItemData.setName(TimeUtils.isSameDay(stamp) ?
                    context.getResources().getString(R.string.download_date_today) :
                    TimeUtils.formatDotDate(stamp));
            result.add(dateItemData);
            result.addAll(group.getItems());
        }

        // Add blank view
        dateItemData = new DownloadItemData();
        // The blank row is appended even for an empty input, which then yields a list holding only
        // this one row.
        dateItemData.setViewType(3);
        result.add(dateItemData);

        return result;
    }

    public static void sortByTime(List<DownloadItemData> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                DownloadItemData itemData1 = (DownloadItemData) o1;
                DownloadItemData itemData2 = (DownloadItemData) o2;
                return itemData1.getFinishTime() < itemData2.getFinishTime() ? 1 :
                        itemData1.getFinishTime() == itemData2.getFinishTime() ? 0 : -1;
            }
        });
    }

    static class DateGroup {
        private long timestamp;
        private List<DownloadItemData> items = new ArrayList<>();

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public List<DownloadItemData> getItems() {
            return items;
        }
    }
}
