package com.uc.vmlite.entity;

import java.io.Serializable;

/**
 * A user's profile as the user page shows it: name, avatar, counts, the follow relation with the
 * viewer (mFollowFlag 1 means following) and the block state. Gender "1" is male, "2" female.
 */
public class UGCUserDetail implements Serializable {
    private static final long serialVersionUID = -3270393412815437461L;

    public String mUserId;
    public String mUserName;
    public String mUserAvatar;
    public String mUserGender;
    public int mAge;
    public int mFollowFlag;
    public int mFollowerNum;
    public int mFollowingNum;
    public int mLikedNum;
    public int mVideoNum;
    public int mLikeVideoNum;
    public String mBiography;
    public String mHomeTown;
    public String mFollowSource;
    public int mUnread;
    /** 1 when a followed user has posted a video the viewer has not seen. */
    public int mFollowNewVideo;
    public boolean mBlocked;
    public boolean mBeenBlocked;

    public UGCUserDetail() {
    }

    public UGCUserDetail(String userId, String userName, String userAvatar, String userGender, int age,
                         int followFlag, int followerNum, int followingNum, int likedNum, int videoNum,
                         int likeVideoNum, String biography, String homeTown, String followSource,
                         int unread, int followNewVideo) {
        mUserId = userId;
        mUserName = userName;
        mUserAvatar = userAvatar;
        mUserGender = userGender;
        mAge = age;
        mFollowFlag = followFlag;
        mFollowerNum = followerNum;
        mFollowingNum = followingNum;
        mLikedNum = likedNum;
        mVideoNum = videoNum;
        mLikeVideoNum = likeVideoNum;
        mBiography = biography;
        mHomeTown = homeTown;
        mFollowSource = followSource;
        mUnread = unread;
        mFollowNewVideo = followNewVideo;
    }

    public boolean isFollowing() {
        return mFollowFlag == 1;
    }

    public boolean hasFollowNewVideo() {
        return mFollowNewVideo == 1;
    }

    public boolean isMale() {
        return "1".equals(mUserGender);
    }

    public boolean isFemale() {
        return "2".equals(mUserGender);
    }
}
