/*
 * Holds one download record as a plain bean mirroring the download_info columns; DownloadManager
 * fills it from query rows and reads it when inserting or updating.
 */
package com.uc.vmlite.download;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    /**
     * 任务名
     */
    private String name;
    /**
     * 任务id
     */
    private String id;
    /**
     * 文件路径
     */
    private String filePath;
    /**
     * 文件类型
     */
    private int fileType;
    /**
     * 状态
     */
    private int status;
    /**
     * 完成时间
     */
    private long finishTime;
    /**
     * 下载的文件大小
     */
    private long length;
    /**
     * 进度
     */
    private long progress;
    /**
     * url
     */
    private String url;

    /**
     * source
     */
    private int source;

    /**
     * coverUrl
     */
    private String coverUrl;

    /**
     * width
     */
    private int width;

    /**
     * height
     */
    private int height;

    /**
     * duration
     */
    private long duration;

    /**
     * ext_1, "new" for new flag
     */
    private boolean newFlag;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Set from the INTEGER id column read as text; insertInfo never writes it, so a new record has
     * no id until it is queried back.
     */
    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(final int fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    /**
     * A null url, cover url or name is written as an empty string by insertInfo, so it reads back
     * as "" rather than null.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(final String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Status is rewritten together with length, progress and the new flag by updateInfo, matched
     * on file path.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(final long finishTime) {
        this.finishTime = finishTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    public int getSource() {
        return source;
    }

    public void setSource(final int source) {
        this.source = source;
    }

    /**
     * Length and progress are longs read with getLong from INTEGER columns.
     */
    public long getLength() {
        return length;
    }

    public void setLength(final long length) {
        this.length = length;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(final long progress) {
        this.progress = progress;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    /**
     * Stored as ext_1 text: true is written as "new" and false as an empty string; on reading, any
     * non-empty ext_1 gives true.
     */
    public boolean isNew() {
        return newFlag;
    }

    public void setNew(boolean b) {
        newFlag = b;
    }
}
