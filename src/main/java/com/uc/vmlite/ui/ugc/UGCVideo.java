/*
 * Carries one feed video between parsing, caching and the UI, and lets views follow its like
 * count, liked state, share number and download count. Each observeX method registers on the
 * matching UGCVideoLiveData holder with observeForever, which ignores lifecycles, so every
 * observeX call needs a matching removeX call with the same observer. Every liveData access first
 * goes through ensureLiveData, so a null holder is recreated rather than dereferenced. The full
 * constructor fills empty merge fields from the video itself when a merge status is set, and
 * getRequestId creates an id once per instance and keeps it.
 */
package com.uc.vmlite.ui.ugc;

import android.arch.lifecycle.Observer;
import android.text.TextUtils;

import com.uc.elverix.api.pool.FeedItem;
import com.uc.vmlite.core.ugc.SongInfo;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * Feed video model. Non-transient fields survive Java serialization, but liveData does not and is
 * rebuilt in readObject. The setters for the like count, liked, shareNum and the download count also pass
 * the value to the matching liveData holder, so change those fields through the setters. Fields keep the
 * names that the feed cache and Gson copies store them under; their accessors are named for what they hold.
 */
public class UGCVideo implements FeedItem, UGCVideoItem, Serializable {
    private static final long serialVersionUID = 166363750715723743L;
    /**
     * This class has no setter for it; getCreator returns whatever value is stored, or null.
     */
    private UGCPair creator;
    /**
     * Holds the video rates, which setVideoRates and getVideoRates write and read.
     */
    private List<UGCPair> avatars;
    public String source;
    /**
     * The field initializer creates it whenever a constructor runs, restoreLiveData replaces it
     * after deserialization, and ensureLiveData recreates it when it is null.
     */
    public transient UGCVideoLiveData liveData = new UGCVideoLiveData();
    public boolean valid;
    public String remark;
    public int extraFlag;
    public UGCActivityInfo activity;
    public List<UGCTextItem> headerTexts;
    public List<UGCTextItem> footerTexts;
    public int rank;
    public int statusCode;
    public String groupId;
    public String extraId;
    public int score;
    public int sortWeight;
    /**
     * Starts as an empty string, so it reads as "" rather than null until it is set.
     */
    public String reason = "";
    public int extraCount;
    public boolean flagNew;
    public String label;
    /**
     * Also starts empty rather than null, like reason.
     */
    public String comment = "";
    public String tagText;
    private String shareChannel;
    /**
     * readObject sets this to 1 after defaultReadObject succeeds, so 1 marks an instance rebuilt
     * by Java deserialization; instances built in memory keep 0.
     */
    public int restored = 0;// 是否恢复
    private String id;
    private String title;
    private String viewNum;
    /**
     * Change it through setShareNum, which also posts the value to liveData.shareNum.
     */
    private String shareNum;
    /**
     * Stores the reco id, through getRecoId and setRecoId.
     */
    private String shareTitle;
    /**
     * Stores the cdata string, through getCdata and setCdata.
     */
    private String shareDesc;
    /**
     * Stores the like count, through getLikeCount and setLikeCount.
     */
    private String adUrl;
    private String uploaderName;
    private String uploaderUid;
    private String uploaderUtdid;
    private String uploaderPoster;
    private String shareUrl;
    private String shareMsg;
    /**
     * Stores the client share message, taken from the constructor's clientShareMsg argument and
     * from setClientShareMsg.
     */
    private String recommendId;
    private String poster;
    private String url;
    /**
     * Set from the constructor's s argument and from setSValue; inside this class only toString
     * reads it.
     */
    private String sValue;
    private boolean liked;
    private int posterWidth;
    private int posterHeight;
    private String uploadTime;
    private int followFlag;
    private String commentNum;
    /**
     * Read by getPlayCount; nothing in this class assigns it after the initializer.
     */
    private int playCount = 0;

    public String mergeVideoId;
    public String mergeVideoUid;
    public String mergeVideoUrl;
    public String mergeCover;
    /**
     * isMergeSuccess counts only 1 as success, while the full constructor treats any nonzero value
     * as a reason to fill empty merge fields from the video itself.
     */
    public int mergeStatus = 0;

    /**
     * Stores the download count, through getDownloadCount and setDownloadCount.
     */
    private String ugcStatus;
    public SongInfo ugcDetail;
    /**
     * getRequestId creates it on first use; it is not transient, so a serialized copy keeps the
     * same id.
     */
    private String requestId;
    private boolean pinned;
    private List<UGCVideoLabel> labels;
    private List<HashTag> tags;
    private boolean downloaded;
    /**
     * Stores the file extension, through getFileExtension and setFileExtension.
     */
    private String originalUrl;

    public UGCVideo() {
    }

    /**
     * Copies each argument into its field, with clientShareMsg going to recommendId and s going to
     * sValue; the three merge identifiers are then derived from mergeStatus as traced below.
     */
    public UGCVideo(String id, String title, String viewNum, String shareNum, String likeCount,
                    String uploaderName, String uploaderUid, String uploaderUtdid,
                    String uploaderPoster, String shareUrl, String clientShareMsg,
                    String shareMsg, String poster, String url,
                    String s, boolean isLiked, int posterWidth, int posterHeight,
                    String uploadTime, int followFlag, String commentNum, String mergeVideoId,
                    String mergeVideoUid, String mergeVideoUrl, String mergeCover, int mergeStatus
    ) {
        this.id = id;
        this.title = title;
        this.viewNum = viewNum;
        this.shareNum = shareNum;
        // Goes through the setter rather than the field so liveData.likeCount receives the initial
        // value too; the field initializer has already created liveData at this point.
        setLikeCount(likeCount);
        this.uploaderName = uploaderName;
        this.uploaderUid = uploaderUid;
        this.uploaderUtdid = uploaderUtdid;
        this.uploaderPoster = uploaderPoster;
        this.shareUrl = shareUrl;
        this.recommendId = clientShareMsg;
        this.shareMsg = shareMsg;
        this.poster = poster;
        this.url = url;
        this.sValue = s;
        // Same reason as setLikeCount: liveData.liked must receive the initial value.
        setLiked(isLiked);
        this.posterWidth = posterWidth;
        this.posterHeight = posterHeight;
        this.uploadTime = uploadTime;
        this.followFlag = followFlag;
        this.commentNum = commentNum;
        // Example: with mergeVideoId null, mergeStatus 2 and id "v1", the result is "v1"; with
        // mergeStatus 0 it is ""; a non-empty mergeVideoId such as "m9" is kept whatever the
        // status. TextUtils.isEmpty treats null and "" alike, so with status 0 a null argument is
        // stored as "".
        this.mergeVideoId = TextUtils.isEmpty(mergeVideoId) ? (mergeStatus != 0 ? id : "") : mergeVideoId;
        // Same rule: the uid falls back to uploaderUid and, on the next line, the url falls back
        // to url; mergeCover gets no fallback and is stored as passed.
        this.mergeVideoUid = TextUtils.isEmpty(mergeVideoUid) ? (mergeStatus != 0 ? uploaderUid : "") : mergeVideoUid;
        this.mergeVideoUrl = TextUtils.isEmpty(mergeVideoUrl) ? (mergeStatus != 0 ? url : "") : mergeVideoUrl;
        this.mergeCover = mergeCover;
        this.mergeStatus = mergeStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public String getShareNum() {
        return shareNum;
    }

    /**
     * postValue hands the value to the main thread, so observers see it later, and if several
     * posts arrive before the main thread runs, only the last one; the field itself changes at
     * once.
     */
    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
        ensureLiveData();
        liveData.shareNum.postValue(shareNum);
    }

    /**
     * The like count is stored in adUrl.
     */
    public String getLikeCount() {
        return adUrl;
    }

    /**
     * Posts the same way as setShareNum; getLikeCount returns the new value as soon as this call
     * returns, before observers are notified.
     */
    public void setLikeCount(String likeCount) {
        ensureLiveData();
        liveData.likeCount.postValue(likeCount);
        this.adUrl = likeCount;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public UGCPair getCreator() {
        return creator;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

    public String getUploaderUid() {
        return uploaderUid;
    }

    public void setUploaderUid(String uploaderUid) {
        this.uploaderUid = uploaderUid;
    }

    public void setUploaderUtdid(String uploaderUtdid) {
        this.uploaderUtdid = uploaderUtdid;
    }

    public String getUploaderPoster() {
        return uploaderPoster;
    }

    public void setUploaderPoster(String uploaderPoster) {
        this.uploaderPoster = uploaderPoster;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSValue(String sValue) {
        this.sValue = sValue;
    }

    /**
     * Returns the same value as isLikedStatus; both read liked.
     */
    public boolean isLiked() {
        return liked;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setLiked(boolean isLiked) {
        ensureLiveData();
        liveData.liked.postValue(isLiked);
        this.liked = isLiked;
    }

    public int getPosterWidth() {
        return posterWidth;
    }

    public void setPosterWidth(int posterWidth) {
        this.posterWidth = posterWidth;
    }

    public int getPosterHeight() {
        return posterHeight;
    }

    public void setPosterHeight(int posterHeight) {
        this.posterHeight = posterHeight;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getFollowFlag() {
        return followFlag;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<HashTag> getTags() {
        return tags;
    }

    public List<UGCVideoLabel> getLabels() {
        return labels;
    }

    public void setLabels(List<UGCVideoLabel> labels) {
        this.labels = labels;
    }

    /**
     * 给出下载用的地址：标签中有值时取标签值，否则取视频的url
     */
    public String getDownloadUrl() {
        // Starts from url as the fallback. Example: if findSdWatermarkUrl returns a label whose
        // value is "x", the result is "x"; if it returns no label, or a label with an empty value,
        // the result is url, which may itself be null.
        String downloadUrl = url;
        UGCVideoLabel label = UgcFeedParser.findSdWatermarkUrl(labels);
        if (label != null && !TextUtils.isEmpty(label.getLabelValue())) {
            downloadUrl = label.getLabelValue();
        }
        return downloadUrl;
    }

    public void setTags(List<HashTag> tags) {
        this.tags = tags;
    }

    public String getRecoId() {
        return shareTitle;
    }

    public void setRecoId(String recoId) {
        this.shareTitle = recoId;
    }

    public String getCdata() {
        return shareDesc;
    }

    public void setCdata(String cdata) {
        this.shareDesc = cdata;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getRequestId() {
        // Created once and reused, so repeated calls on one instance give the same id.
        if (requestId == null) {
            requestId = String.valueOf(UUID.randomUUID());
        }

        return requestId;
    }

    public boolean isMergeVideoDifferent() {
        // Example: mergeVideoId "" gives false; mergeVideoId equal to id, as the constructor sets
        // it when filling from the video itself, gives false; any other non-empty id gives true.
        return !TextUtils.isEmpty(mergeVideoId) && !mergeVideoId.equals(id);
    }

    public boolean isLocalSource() {
        // A null source gives false, because TextUtils.equals accepts null.
        return TextUtils.equals("wastatus", source) || TextUtils.equals("local", source);
    }

    public String getMergeVideoId() {
        return mergeVideoId;
    }

    public void setMergeVideoId(String mergeVideoId) {
        this.mergeVideoId = mergeVideoId;
    }

    public String getMergeVideoUid() {
        return mergeVideoUid;
    }

    public void setMergeVideoUid(String mergeVideoUid) {
        this.mergeVideoUid = mergeVideoUid;
    }

    public String getMergeVideoUrl() {
        return mergeVideoUrl;
    }

    public void setMergeVideoUrl(String mergeVideoUrl) {
        this.mergeVideoUrl = mergeVideoUrl;
    }

    public String getMergeCover() {
        return mergeCover;
    }

    public void setMergeCover(String mergeCover) {
        this.mergeCover = mergeCover;
    }

    public SongInfo getUgcDetail() {
        return ugcDetail;
    }

    public void setUgcDetail(SongInfo ugcDetail) {
        this.ugcDetail = ugcDetail;
    }

    public boolean isMergeSuccess() {
        // A status of 2 gives false here, even though the constructor still filled the merge
        // fields for it.
        return 1 == mergeStatus;
    }

    public void setMergeStatus(int mergeStatus) {
        this.mergeStatus = mergeStatus;
    }

    public int getMergeStatus() {
        return this.mergeStatus;
    }

    public List<UGCTextItem> getHeaderTexts() {
        return headerTexts;
    }

    public void setHeaderTexts(List<UGCTextItem> headerTexts) {
        this.headerTexts = headerTexts;
    }

    public List<UGCTextItem> getFooterTexts() {
        return footerTexts;
    }

    public void setFooterTexts(List<UGCTextItem> footerTexts) {
        this.footerTexts = footerTexts;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }


    /**
     * observeForever ties the observer to no lifecycle, so it keeps receiving values until
     * removeLikeCountObserver is called with the same instance; the other observe methods below
     * work the same way.
     */
    public void observeLikeCount(Observer<String> call) {
        ensureLiveData();
        liveData.likeCount.observeForever(call);
    }

    public void removeLikeCountObserver(Observer<String> call) {
        ensureLiveData();
        liveData.likeCount.removeObserver(call);
    }

    public void observeShareNum(Observer<String> call) {
        ensureLiveData();
        liveData.shareNum.observeForever(call);
    }

    public void removeShareNumObserver(Observer<String> call) {
        ensureLiveData();
        liveData.shareNum.removeObserver(call);
    }

    public void observeLiked(Observer<Boolean> call) {
        ensureLiveData();
        liveData.liked.observeForever(call);
    }

    public void removeLikedObserver(Observer<Boolean> call) {
        ensureLiveData();
        liveData.liked.removeObserver(call);
    }

    public void observeDownloadCount(Observer<String> call) {
        ensureLiveData();
        liveData.downloadCount.observeForever(call);
    }

    public void removeDownloadCountObserver(Observer<String> call) {
        ensureLiveData();
        liveData.downloadCount.removeObserver(call);
    }

    /**
     * liveData is transient and public, so it can be null after a readObject that failed early or
     * after outside code assigns null; this check makes every later access see a holder.
     */
    private void ensureLiveData() {
        if (liveData == null) {
            liveData = new UGCVideoLiveData();
        }
    }

    public void setVideoRates(List<UGCPair> videoRates) {
        this.avatars = videoRates;
    }

    public List<UGCPair> getVideoRates() {
        return avatars;
    }

    @Override
    public String toString() {
        return "UGCVideo{" +
                "mId='" + id + '\'' +
                ", mTitle='" + title + '\'' +
                ", mViewNum='" + viewNum + '\'' +
                ", mShareNum='" + shareNum + '\'' +
                ", mUploaderName='" + uploaderName + '\'' +
                ", mUploaderUid='" + uploaderUid + '\'' +
                ", mUploaderUtdid='" + uploaderUtdid + '\'' +
                ", mUploaderPoster='" + uploaderPoster + '\'' +
                ", mShareUrl='" + shareUrl + '\'' +
                ", mShareMsg='" + shareMsg + '\'' +
                ", mPoster='" + poster + '\'' +
                ", mUrl='" + url + '\'' +
                ", mS='" + sValue + '\'' +
                ", mLikeFlag='" + liked + '\'' +
                ", mPosterWidth='" + posterWidth + '\'' +
                ", mPosterHeight='" + posterHeight + '\'' +
                ", mUploadTime='" + uploadTime + '\'' +
                ", mFollowFlag=" + followFlag +
                ", mCommentNum='" + commentNum + '\'' +
                ", mMergeVideoId='" + mergeVideoId + '\'' +
                ", mMergeVideoUid='" + mergeVideoUid + '\'' +
                ", mMergeVideoUrl='" + mergeVideoUrl + '\'' +
                ", mMergeStatus='" + mergeStatus + '\'' +
                '}';
    }

    /**
     * The poster is used as the image for the FeedItem interface.
     */
    @Override
    public String getImageURL() {
        return getPoster();
    }

    /**
     * The id field is used as the video id for the FeedItem interface.
     */
    @Override
    public String getVideoID() {
        return getId();
    }

    /**
     * The download count is stored in ugcStatus.
     */
    public String getDownloadCount() {
        return this.ugcStatus;
    }

    public void setDownloadCount(String downloadCount) {
        ensureLiveData();
        liveData.downloadCount.postValue(downloadCount);
        ugcStatus = downloadCount;
    }

    public void setGroupId(String id) {
        this.groupId = id;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public String getFileExtension() {
        return originalUrl;
    }

    public void setFileExtension(String fileExtension) {
        this.originalUrl = fileExtension;
    }

    /**
     * Returns true for every video.
     */
    public boolean isPlayable() {
        return true;
    }

    /**
     * 以下方法用于反序列化后恢复状态
     */
    private void readObject(ObjectInputStream objectInputStream) {
        // Exceptions are printed and swallowed. If defaultReadObject throws, restored stays 0,
        // liveData stays null until ensureLiveData creates an empty holder, and fields not yet
        // read keep their default values.
        try {
            objectInputStream.defaultReadObject();
            this.restored = 1;
            restoreLiveData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restoreLiveData() {
        // Always creates fresh holders, so observers registered before serialization are not kept
        // and must observe again. Only likeCount, liked and downloadCount are passed on here; shareNum
        // reaches liveData only through its setter.
        liveData = new UGCVideoLiveData();
        liveData.likeCount.postValue(getLikeCount());
        liveData.liked.postValue(isLikedStatus());
        liveData.downloadCount.postValue(getDownloadCount());
    }

    public boolean isLikedStatus() {
        return liked;
    }

    public String getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(String shareChannel) {
        this.shareChannel = shareChannel;
    }

    /**
     * The client share message is stored in recommendId.
     */
    public String getClientShareMsg() {
        return recommendId;
    }

    public void setClientShareMsg(String clientShareMsg) {
        this.recommendId = clientShareMsg;
    }

    /**
     * Label entry. getDownloadUrl uses the value of the label that
     * UgcFeedParser.findSdWatermarkUrl returns.
     */
    public static class UGCVideoLabel implements Serializable {
        private String labelKey;
        private String labelValue;

        public String getLabelKey() {
            return labelKey;
        }

        public void setLabelKey(String labelKey) {
            this.labelKey = labelKey;
        }

        public String getLabelValue() {
            return labelValue;
        }

        public void setLabelValue(String labelValue) {
            this.labelValue = labelValue;
        }
    }

    /**
     * Plain data reached through UGCVideo's public activity field; it has only public fields and
     * no behavior.
     */
    public static class UGCActivityInfo implements Serializable {
        public String activityId;
        public String activityName;
        public String activityUrl;
        public int activityType;
        public int joinCount;
        public boolean joined;
        public String activityIcon;
    }

}
