/*
 * Interface a download list uses to report user actions on one DownloadItemData; a download
 * request also passes a DownloadListener along with the item.
 */
package com.uc.vmlite.ui.ugc.download;

import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.ui.ugc.download.show.DownloadItemData;

public interface DownloadActionListener {

    void onItemDownload(DownloadItemData item, DownloadListener listener);

    void onItemSelected(DownloadItemData item);

    void onItemDeselected(DownloadItemData item);

    void onItemPreview(DownloadItemData item);

    void onItemShare(DownloadItemData item);

    void onItemLongClick(DownloadItemData item);

}
