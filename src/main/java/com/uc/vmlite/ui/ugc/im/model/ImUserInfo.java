package com.uc.vmlite.ui.ugc.im.model;

import com.uc.vmlite.db.dao.DaoSession;

/**
 * A chat partner of the logged-in owner as the IM_USER_INFO table keeps it (ImUserInfoDao): the
 * user, the owner's follow, mute and reply settings for the chat, whether it is an official
 * account, and the ids of its latest message and of the latest one the owner has read.
 */
public class ImUserInfo implements Comparable<ImUserInfo> {
    private Long id;
    private String userId;
    private String userName;
    private String userAvatar;
    private String userGender;
    private boolean hasFollow;
    private boolean hasMute;
    private boolean hasReply;
    private boolean isOfficial;
    private String ownerId;
    private Long messageId;
    private Long latestReadMessageId;

    /** The session of the DAO that loaded or stored this entity, for the related messages. */
    private transient DaoSession daoSession;
    /** The message that messageId names, once loaded or set. */
    private transient ImMessage latestMessage;
    /** Messages of this chat that arrived after the latest read one, as the store counted them. */
    private transient long unreadCount;

    public ImUserInfo() {
    }

    public ImUserInfo(Long id, String userId, String userName, String userAvatar, String userGender,
                      boolean hasFollow, boolean hasMute, boolean hasReply, boolean isOfficial, String ownerId,
                      Long messageId, Long latestReadMessageId) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.userGender = userGender;
        this.hasFollow = hasFollow;
        this.hasMute = hasMute;
        this.hasReply = hasReply;
        this.isOfficial = isOfficial;
        this.ownerId = ownerId;
        this.messageId = messageId;
        this.latestReadMessageId = latestReadMessageId;
    }

    public void setSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** The latest message the owner has read in this chat; null when none or not stored. */
    public ImMessage getLatestReadMessage() {
        if (latestReadMessageId == null || daoSession == null) {
            return null;
        }
        return daoSession.getImMessageDao().load(latestReadMessageId);
    }

    /** The latest message of this chat; null when none or not stored. */
    public ImMessage getLatestMessage() {
        if (latestMessage == null && messageId != null && daoSession != null) {
            latestMessage = daoSession.getImMessageDao().load(messageId);
        }
        return latestMessage;
    }

    public void setLatestMessage(ImMessage message) {
        latestMessage = message;
        messageId = message == null ? null : message.getId();
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** A chat the owner neither follows nor has answered, and no official account. */
    public boolean isStranger() {
        return !hasFollow && !hasReply && !isOfficial;
    }

    /** Newest latest message first; chats without one go last. */
    @Override
    public int compareTo(ImUserInfo other) {
        return Long.compare(other.latestTime(), latestTime());
    }

    private long latestTime() {
        ImMessage message = getLatestMessage();
        return message == null || message.getAcceptTime() == null ? 0 : message.getAcceptTime();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public boolean hasFollow() {
        return hasFollow;
    }

    public void setHasFollow(boolean hasFollow) {
        this.hasFollow = hasFollow;
    }

    public boolean hasMute() {
        return hasMute;
    }

    public void setHasMute(boolean hasMute) {
        this.hasMute = hasMute;
    }

    public boolean hasReply() {
        return hasReply;
    }

    public void setHasReply(boolean hasReply) {
        this.hasReply = hasReply;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    public void setOfficial(boolean official) {
        isOfficial = official;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Long getLatestReadMessageId() {
        return latestReadMessageId;
    }

    public void setLatestReadMessageId(Long latestReadMessageId) {
        this.latestReadMessageId = latestReadMessageId;
    }
}
