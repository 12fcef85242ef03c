/*
 * Holds one page of a feed response: the videos, hashtags, users and an activity video, along with
 * paging counts, display values and the recoId and cdata strings. equals and hashCode use all
 * eighteen fields, so two feeds are equal only when every field matches. List equality compares
 * elements with their own equals, and UGCVideo does not override equals, so two feeds holding
 * separately built but identical videos are unequal. The getters return the stored lists
 * themselves, so changes made through them change the feed. Private fields with no setter, such as
 * type, userList and ugcActivity, can only be filled by deserialization or reflection.
 */
package com.uc.vmlite.ui.ugc;

import com.uc.base.net.model.SearchHashTag;
import com.uc.vmlite.entity.User;

import java.io.Serializable;
import java.util.List;

public class UGCVideoFeed implements Serializable {
    private static final long serialVersionUID = -4729976502172186365L;
    private int nextPageNum;
    private int totalDataCount;
    private List<UGCVideo> videoList;
    private List<SearchHashTag> hashTagList;
    /**
     * Starts empty, so a new feed's title is "" rather than null.
     */
    private String title = "";
    private int curPosition;
    private int type;
    private List<User> userList;
    /**
     * It is a UGCVideo, so equals compares it by identity.
     */
    private UGCVideo ugcActivity;
    private String recoId;
    private String cdata;
    /**
     * Compared with Double.compare and hashed through its bit pattern, so NaN equals NaN while 0.0
     * and -0.0 differ, and both methods agree on this.
     */
    private double showRatio;
    public String moreParam;
    public int totalUserCount;
    public boolean hasShow;
    private int popUpLang;
    private int newBody;
    public int showHeader;

    /**
     * equals calls other.canEqual(this), so a subclass that overrides this to accept only its own
     * type keeps equals symmetric when compared against a plain UGCVideoFeed.
     */
    protected boolean canEqual(Object other) {
        return other instanceof UGCVideoFeed;
    }

    public void setPopUpLang(int popUpLang) {
        this.popUpLang = popUpLang;
    }

    public void setNewBody(int newBody) {
        this.newBody = newBody;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof UGCVideoFeed)) {
            return false;
        } else {
            UGCVideoFeed other1 = (UGCVideoFeed) other;
            if (!other1.canEqual(this)) {
                return false;
            } else if (this.getNextPageNum() != other1.getNextPageNum()) {
                return false;
            } else if (this.getTotalDataCount() != other1.getTotalDataCount()) {
                return false;
            } else {
                // Each labeled block is exited when both values are null or this value equals the
                // other one; in every other case it falls through to return false.
                label103:
                {
                    Object this$mUGCVideoInfoList = this.getVideoList();
                    Object other$mUGCVideoInfoList = other1.getVideoList();
                    if (this$mUGCVideoInfoList == null) {
                        if (other$mUGCVideoInfoList == null) {
                            break label103;
                        }
                    } else if (this$mUGCVideoInfoList.equals(other$mUGCVideoInfoList)) {
                        break label103;
                    }

                    return false;
                }

                label96:
                {
                    Object this$mHashTagList = this.getHashTagList();
                    Object other$mHashTagList = other1.getHashTagList();
                    if (this$mHashTagList == null) {
                        if (other$mHashTagList == null) {
                            break label96;
                        }
                    } else if (this$mHashTagList.equals(other$mHashTagList)) {
                        break label96;
                    }

                    return false;
                }

                Object this$mTitle = this.getTitle();
                Object other$mTitle = other1.getTitle();
                // Same null rules as the labeled blocks, written as direct returns.
                if (this$mTitle == null) {
                    if (other$mTitle != null) {
                        return false;
                    }
                } else if (!this$mTitle.equals(other$mTitle)) {
                    return false;
                }

                if (this.getCurPosition() != other1.getCurPosition()) {
                    return false;
                } else if (this.getType() != other1.getType()) {
                    return false;
                } else {
                    label77:
                    {
                        Object this$mUserList = this.getUserList();
                        Object other$mUserList = other1.getUserList();
                        if (this$mUserList == null) {
                            if (other$mUserList == null) {
                                break label77;
                            }
                        } else if (this$mUserList.equals(other$mUserList)) {
                            break label77;
                        }

                        return false;
                    }

                    label70:
                    {
                        Object this$mUGCActivity = this.getUgcActivity();
                        Object other$mUGCActivity = other1.getUgcActivity();
                        if (this$mUGCActivity == null) {
                            if (other$mUGCActivity == null) {
                                break label70;
                            }
                        } else if (this$mUGCActivity.equals(other$mUGCActivity)) {
                            break label70;
                        }

                        return false;
                    }

                    label63:
                    {
                        Object this$reco_id = this.getRecoId();
                        Object other$reco_id = other1.getRecoId();
                        if (this$reco_id == null) {
                            if (other$reco_id == null) {
                                break label63;
                            }
                        } else if (this$reco_id.equals(other$reco_id)) {
                            break label63;
                        }

                        return false;
                    }

                    Object this$cdata = this.getCdata();
                    Object other$cdata = other1.getCdata();
                    if (this$cdata == null) {
                        if (other$cdata != null) {
                            return false;
                        }
                    } else if (!this$cdata.equals(other$cdata)) {
                        return false;
                    }

                    // Double.compare is used instead of == so that the result agrees with
                    // doubleToLongBits in hashCode.
                    if (Double.compare(this.getShowRatio(), other1.getShowRatio()) != 0) {
                        return false;
                    } else if (this.getShowHeader() != other1.getShowHeader()) {
                        return false;
                    } else {

                        label48:
                        {
                            Object this$moreParam = this.getMoreParam();
                            Object other$moreParam = other1.getMoreParam();
                            if (this$moreParam == null) {
                                if (other$moreParam == null) {
                                    break label48;
                                }
                            } else if (this$moreParam.equals(other$moreParam)) {
                                break label48;
                            }

                            return false;
                        }

                        // The last four fields are primitives and are compared directly; the
                        // result of the final comparison is the result of equals.
                        if (this.getTotalUserCount() != other1.getTotalUserCount()) {
                            return false;
                        } else if (this.isHasShow() != other1.isHasShow()) {
                            return false;
                        } else if (this.getPopUpLang() != other1.getPopUpLang()) {
                            return false;
                        } else return this.getNewBody() == other1.getNewBody();
                    }
                }
            }
        }
    }

    /**
     * Each field is added as result * 59 plus that field's hash, with 43 for null, 79 for true and
     * 97 for false, and overflow wraps as usual int arithmetic. Example: with nextPageNum 2 and
     * totalDataCount 10, the first steps give 1 * 59 + 2 = 61, then 61 * 59 + 10 = 3609. Every
     * field is mutable, so changing a feed used as a HashSet member or HashMap key changes its
     * hash and makes it impossible to find.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = result * 59 + this.getNextPageNum();
        result = result * 59 + this.getTotalDataCount();

        Object $mUGCVideoInfoList = this.getVideoList();
        result = result * 59 + ($mUGCVideoInfoList == null ? 43 : $mUGCVideoInfoList.hashCode());

        Object $mHashTagList = this.getHashTagList();

        result = result * 59 + ($mHashTagList == null ? 43 : $mHashTagList.hashCode());

        Object $mTitle = this.getTitle();
        result = result * 59 + ($mTitle == null ? 43 : $mTitle.hashCode());
        result = result * 59 + this.getCurPosition();
        result = result * 59 + this.getType();

        Object $mUserList = this.getUserList();
        result = result * 59 + ($mUserList == null ? 43 : $mUserList.hashCode());

        Object $mUGCActivity = this.getUgcActivity();

        result = result * 59 + ($mUGCActivity == null ? 43 : $mUGCActivity.hashCode());

        Object $reco_id = this.getRecoId();

        result = result * 59 + ($reco_id == null ? 43 : $reco_id.hashCode());

        Object $cdata = this.getCdata();
        result = result * 59 + ($cdata == null ? 43 : $cdata.hashCode());

        long $showRatio = Double.doubleToLongBits(this.getShowRatio());
        // XORs the upper and lower 32 bits of the bit pattern. Example: 0.0 has all-zero bits and
        // gives 0, while 1.0 has bits 0x3FF0000000000000 and gives 0x3FF00000, which is
        // 1072693248.
        result = result * 59 + (int) ($showRatio >>> 32 ^ $showRatio);
        result = result * 59 + this.getShowHeader();
        Object $moreParam = this.getMoreParam();
        result = result * 59 + ($moreParam == null ? 43 : $moreParam.hashCode());
        result = result * 59 + this.getTotalUserCount();
        result = result * 59 + (this.isHasShow() ? 79 : 97);
        result = result * 59 + this.getPopUpLang();
        result = result * 59 + this.getNewBody();

        return result;
    }

    @Override
    public String toString() {
        // Includes the full lists, so every UGCVideo's own toString appears in the output, which
        // is long for a full page.
        return "UGCVideoFeed(mNextPageNum=" + this.getNextPageNum() +
                ", mTotalDataCount=" + this.getTotalDataCount() +
                ", mUGCVideoList=" + this.getVideoList() +
                ", mHashTagList=" + this.getHashTagList() +
                ", mTitle=" + this.getTitle() +
                ", mCurPosition=" + this.getCurPosition() +
                ", mType=" + this.getType() +
                ", mUserList=" + this.getUserList() +
                ", mUGCActivity=" + this.getUgcActivity() +
                ", reco_id=" + this.getRecoId() +
                ", cdata=" + this.getCdata() +
                ", show_ratio=" + this.getShowRatio() +
                ", showHeader=" + this.getShowHeader() +
                ", moreParam=" + this.getMoreParam() +
                ", mTotalUserCount=" + this.getTotalUserCount() +
                ", hasShow=" + this.isHasShow() +
                ", popUpLang=" + this.getPopUpLang() +
                ", newBody=" + this.getNewBody() + ")";
    }

    public int getNextPageNum() {
        return this.nextPageNum;
    }

    public int getTotalDataCount() {
        return this.totalDataCount;
    }

    /**
     * Returns the stored list rather than a copy; it is null until setVideoList or deserialization
     * fills it.
     */
    public List<UGCVideo> getVideoList() {
        return this.videoList;
    }

    public List<SearchHashTag> getHashTagList() {
        return this.hashTagList;
    }

    public String getTitle() {
        return this.title;
    }

    public int getCurPosition() {
        return this.curPosition;
    }

    public int getType() {
        return this.type;
    }

    public List<User> getUserList() {
        return this.userList;
    }

    public UGCVideo getUgcActivity() {
        return this.ugcActivity;
    }

    public String getRecoId() {
        return this.recoId;
    }

    public double getShowRatio() {
        return this.showRatio;
    }

    public int getShowHeader() {
        return this.showHeader;
    }

    public String getMoreParam() {
        return this.moreParam;
    }

    public int getTotalUserCount() {
        return this.totalUserCount;
    }

    public boolean isHasShow() {
        return this.hasShow;
    }

    public int getPopUpLang() {
        return this.popUpLang;
    }

    public int getNewBody() {
        return this.newBody;
    }

    public void setNextPageNum(int nextPageNum) {
        this.nextPageNum = nextPageNum;
    }

    public void setTotalDataCount(int totalDataCount) {
        this.totalDataCount = totalDataCount;
    }

    /**
     * Returns the same list as getVideoList.
     */
    public List<UGCVideo> getVideos() {
        return this.videoList;
    }

    public void setVideoList(List<UGCVideo> videoList) {
        this.videoList = videoList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    public void setHashTagList(List<SearchHashTag> hashTagList) {
        this.hashTagList = hashTagList;
    }

    /**
     * Returns the same value as getRecoId.
     */
    public String getRecoIdText() {
        return this.recoId;
    }

    public void setRecoId(String recoId) {
        this.recoId = recoId;
    }

    public String getCdata() {
        return this.cdata;
    }

    public void setCdata(String cdata) {
        this.cdata = cdata;
    }

    public void setShowRatio(double showRatio) {
        this.showRatio = showRatio;
    }

    /**
     * Returns the same list as getHashTagList.
     */
    public List<SearchHashTag> getHashTags() {
        return this.hashTagList;
    }
}
