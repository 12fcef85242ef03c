/*
 * Extends a download record with list-only state for the download grid: a selected flag, a shown
 * flag and the adapter view type. The view type defaults to 2, which the adapter treats as a
 * download cell, and the copy constructor moves each field of a DownloadInfo across so a stored
 * record can be wrapped for display.
 */
package com.uc.vmlite.ui.ugc.download.show;

import com.uc.vmlite.download.DownloadInfo;

/**
 * A DownloadInfo plus list UI state: selection, the shown mark and the adapter view type. Selected
 * and shown start false.
 */
public class DownloadItemData extends DownloadInfo {

    /**
     * Selection is toggled by the item view on taps and long presses, and cleared for every item
     * by the adapter when selection mode starts.
     */
    private boolean selected,shown;
    private int viewType;

    public DownloadItemData() {
        // download item view type
        viewType = 2;
    }

    /**
     * Fields are set through the setters, so the view type is 2 and the selected and shown flags
     * are false, as with the no-argument constructor.
     */
    public DownloadItemData(DownloadInfo info) {
        viewType = 2;
        this.setId(info.getId());
        this.setCoverUrl(info.getCoverUrl());
        this.setFinishTime(info.getFinishTime());
        this.setDuration(info.getDuration());
        this.setName(info.getName());
        this.setFilePath(info.getFilePath());
        this.setUrl(info.getUrl());
        this.setLength(info.getLength());
        this.setProgress(info.getProgress());
        this.setSource(info.getSource());
        this.setStatus(info.getStatus());
        this.setWidth(info.getWidth());
        this.setHeight(info.getHeight());
        this.setFileType(info.getFileType());
        this.setNew(info.isNew());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
