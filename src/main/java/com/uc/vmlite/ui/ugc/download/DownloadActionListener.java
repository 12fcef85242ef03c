package com.uc.vmlite.ui.ugc.download;

import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.ui.ugc.download.show.DownloadItemData;

/**
 * Per-item actions raised by the download list. onItemDownload also carries a DownloadListener for
 * that download.
 */
public interface DownloadActionListener {

    void onItemDownload(DownloadItemData item, DownloadListener listener);

    void onItemClick(DownloadItemData item);

    void onItemShare(DownloadItemData item);

    void onItemDelete(DownloadItemData item);

    void onItemEdit(DownloadItemData item);

    void onItemSelect(DownloadItemData item);

}
