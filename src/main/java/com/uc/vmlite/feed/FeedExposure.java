/*
 * Decides which feed cards on screen count as shown and reports them. reportExposure walks the
 * view/item pairs once. A card not yet pinned that is at least 10% visible is pinned and queued
 * for reportGridLayout. Any card whose valid flag is still false is flagged and queued for
 * reportShowVideos, visible or not. Both flags are set on the UGCVideo objects themselves, so a
 * card already flagged is not reported again by that path on later calls. reportGridLayout sends
 * one FeedShowReportRequest, and reportShowVideos logs one analytics event.
 */
package com.uc.vmlite.feed;

import android.graphics.Rect;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.m.request.FeedShowReportRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FeedExposure {

    /**
     * Pairs a card's view with its data item; reportExposure skips pairs with a null view or item.
     */
    public static class ViewItem<E> {
        View view;
        E item;

        public ViewItem(View view, E item) {
            this.view = view;
            this.item = item;
        }
    }

    public static void reportExposure(List<ViewItem<UGCVideo>> items, int loadType, boolean isForYou) {
        if (items == null || items.isEmpty()) return;
        List<UGCVideo> newShowList = new LinkedList<>();
        List<UGCVideo> currentShowList = new LinkedList<>();
        List<View> showViewList = new LinkedList<>();
        for (ViewItem<UGCVideo> item : items) {
            if (item.view != null && item.item != null) {
                // Pinning before reporting means a card seen again on a later call is not counted
                // twice.
                if (!item.item.isPinned() && isViewVisible(item.view, 0.1f)) {
                    item.item.setPinned(true);
                    currentShowList.add(item.item);
                    showViewList.add(item.view);
                }
                // The valid flag ignores visibility: an off-screen item whose flag is false is
                // still flagged and added to newShowList.
                if (!item.item.valid) {
                    item.item.valid = true;
                    newShowList.add(item.item);
                }
            }
        }

        Logger.log("FeedVideoStat", "screen size=" + items.size() + " show size=" + newShowList.size());

        // Called even when nothing became visible; reportGridLayout then does nothing because its
        // list is empty.
        reportGridLayout(currentShowList, showViewList, loadType);


        if (isForYou) {
            reportShowVideos("", newShowList);
        }
    }

    /**
     * A view counts as visible when its on-screen part equals its full measured height or is more
     * than the given fraction of it. For example, a 300 px card with 0.1 needs over 30 px showing.
     * getLocalVisibleRect returns false when the view is entirely off screen.
     */
    public static boolean isViewVisible(View view, float visibility) {
        Rect rect = new Rect();
        if (view.getLocalVisibleRect(rect)) {
            int height = view.getMeasuredHeight();
            int rectHeight = rect.height();
            if (rectHeight == height || rectHeight > height * visibility) return true;
        }
        return false;
    }

    /**
     * Maps the staggered-grid span index and load type to a column code for reportGridLayout. Span
     * 0 gives 0, span 1 gives 1 only when refreshType is 3, and every other span gives 2. Views
     * without staggered-grid layout params count as 0.
     */
    private static int getColumnType(View view, int refreshType) {
        int columnType = 0;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
            int index = layoutParams.getSpanIndex();
            if (index == 0) {
                columnType = 0;
            } else if (1 == index && 2 == refreshType) {
                columnType = 2;
            } else if (1 == index && 3 == refreshType) {
                columnType = 1;
            } else {
                columnType = 2;
            }
        }
        return columnType;
    }

    /**
     * Sends nothing unless there is at least one item and the item and view lists line up one to
     * one. Example: column codes 0, 2, 0 with reco ids A, A, B and ids 1, 2, 3 give layout type
     * "l1,r1,l2". The same input gives push infos "A_1-2,B_3", plus the cdata of the first A item
     * and the first B item joined by a comma.
     */
    private static void reportGridLayout(List<UGCVideo> items, List<View> views, int loadType) {
        if (items.size() > 0 && items.size() == views.size()) {

            int leftCount = 0;
            int rightCount = 0;
            int horizontalCount = 0;

            StringBuilder shareDescsBuilder = new StringBuilder();
            StringBuilder layoutTypeBuilder = new StringBuilder();
            StringBuilder pushInfosBuilder = new StringBuilder();

            List<String> shareTitles = new ArrayList<>(3);
            List<String> shareDescs = new ArrayList<>(3);
            List<List<String>> listZips = new ArrayList<>(3);

            for (int i = 0; i < items.size(); i++) {

                UGCVideo item = items.get(i);
                View view = views.get(i);
                int type = getColumnType(view, loadType);
                if (type == 0) {
                    leftCount += 1;
                    layoutTypeBuilder.append("l").append(leftCount).append(",");
                } else if (2 == type) {
                    rightCount += 1;
                    layoutTypeBuilder.append("r").append(rightCount).append(",");
                } else if (1 == type) {
                    horizontalCount += 1;
                    layoutTypeBuilder.append("m").append(horizontalCount).append(",");
                }

                // Ids are grouped by reco id in first-seen order; indexOf uses equals, so null
                // reco ids form one group. Each group keeps the cdata of its first item only.
                int index = shareTitles.indexOf(item.getRecoId());
                if (index >= 0) {
                    List<String> list = listZips.get(index);
                    list.add(item.getId());
                } else {
                    shareTitles.add(item.getRecoId());
                    shareDescs.add(item.getCdata());
                    List<String> listZip = new ArrayList<>(10);
                    listZip.add(item.getId());
                    listZips.add(listZip);
                }
            }

            // Drops the trailing comma. Every column code appends one entry, so the builder is not
            // empty here.
            layoutTypeBuilder.deleteCharAt(layoutTypeBuilder.length() - 1);

            for (int i = 0; i < shareTitles.size(); i++) {
                pushInfosBuilder.append(shareTitles.get(i)).append("_");
                shareDescsBuilder.append(shareDescs.get(i));
                List<String> listIds = listZips.get(i);
                for (int k = 0; k < listIds.size(); k++) {
                    pushInfosBuilder.append(listIds.get(k));
                    if (k < listIds.size() - 1) {
                        pushInfosBuilder.append("-");
                    }
                }
                if (i < shareTitles.size() - 1) {
                    pushInfosBuilder.append(",");
                    shareDescsBuilder.append(",");
                }
            }

            // The scene comes from the first visible item only.
            String scene = items.get(0).getShareChannel();

            FeedShowReportRequest.reportFeedShow(pushInfosBuilder.toString(), layoutTypeBuilder.toString(), shareDescsBuilder.toString(), scene, null).execute();
        }
    }

    /**
     * Joins ids, comment values (sent as abtags) and reason values (sent as zippers) in list
     * order, separated by commas. It then logs one ugc_video_show event with preScene as refer. An
     * empty list sends nothing. The first element is read before the loop, so no leading comma
     * appears.
     */
    public static void reportShowVideos(String preScene, List<UGCVideo> videoList) {
        if (videoList.size() <= 0) {
            return;
        }

        StringBuilder videoIds = new StringBuilder();
        StringBuilder abtags = new StringBuilder();
        StringBuilder zippers = new StringBuilder();

        Iterator<UGCVideo> iterator = videoList.listIterator();
        UGCVideo video = iterator.next();
        videoIds.append(video.getId());
        abtags.append(video.comment);
        zippers.append(video.reason);
        while (iterator.hasNext()) {
            video = iterator.next();
            videoIds.append(",").append(video.getId());
            abtags.append(",").append(video.comment);
            zippers.append(",").append(video.reason);
        }

        String scene = videoList.get(0).getShareChannel();

        Logger.log("FeedVideoStat", "scene = " + scene + ", videos = " + videoIds.toString());

        Analytics.getInstance().logEvent("ugc_video_show",
                "refer", preScene,
                "scene", scene,
                "abtags", abtags.toString(),
                "zippers", zippers.toString(),
                "video_ids", videoIds.toString());
    }

}
