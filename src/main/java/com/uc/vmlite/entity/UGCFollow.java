/*
 * One follower or following entry, filled once by its constructor; its fields are public, so
 * mFollowFlag can be changed in place after a follow or unfollow.
 */
package com.uc.vmlite.entity;

import java.io.Serializable;

/**
 * One entry of a follower or following list. mFollowFlag 1 means the viewer follows this user.
 */
public class UGCFollow implements Serializable {
    private static final long serialVersionUID = 4471093367127710462L;

    public String mUserId;
    public String mUserName;
    public String mUserAvatar;
    public int mFollowFlag;
    public String mGender;
    public String mFollowSource;
    public String mBiography;
    public int mFollowerNum;

    public UGCFollow(String userId, String userName, String userAvatar, int followFlag, String gender,
                     String followSource, String biography, int followerNum) {
        mUserId = userId;
        mUserName = userName;
        mUserAvatar = userAvatar;
        mFollowFlag = followFlag;
        mGender = gender;
        mFollowSource = followSource;
        mBiography = biography;
        mFollowerNum = followerNum;
    }

    /**
     * Only a flag of exactly 1 counts; 0 or any other value, such as 2, reads as not following.
     */
    public boolean isFollowing() {
        return mFollowFlag == 1;
    }
}
