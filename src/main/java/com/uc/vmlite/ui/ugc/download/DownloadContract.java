/*
 * Splits the download list screen into a view and a presenter. The view shows item lists, handles
 * back presses, and scrolls to or refreshes single items. The presenter queries items by a list of
 * integers and shares, downloads, deletes or previews them.
 */
package com.uc.vmlite.ui.ugc.download;

import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.ui.ugc.download.show.DownloadItemData;

import java.util.List;

interface DownloadContract {

    interface DownloadView {

        void bindPresenter(DownloadPresenter presenter, String refer);

        void showItems(List<DownloadItemData> list);

        boolean handleBackPressed();

        void onItemFocused(int position);

        void updateItem(DownloadItemData data);
    }

    interface DownloadPresenter {

        void onItemShare(DownloadItemData data);

        void onItemDownload(DownloadItemData data, DownloadListener dlTask);

        void onItemsDeleted(List<DownloadItemData> list);

        void onItemPreview(List<DownloadItemData> items, DownloadItemData data);

        void queryItems(List<Integer> data);
    }
}
