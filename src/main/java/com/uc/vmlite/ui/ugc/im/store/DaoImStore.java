package com.uc.vmlite.ui.ugc.im.store;

import android.text.TextUtils;

import com.uc.vmlite.db.DatabaseManager;
import com.uc.vmlite.db.dao.ImMessageDao;
import com.uc.vmlite.db.dao.ImUserInfoDao;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;

import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DaoImStore implements ImStore {

    private String userId;

    private ImUserInfoDao getUserInfoDao() {
        if (DatabaseManager.getInstance().getSession() == null) {
            return null;
        }
        return DatabaseManager.getInstance().getSession().getImUserInfoDao();
    }

    private ImMessageDao getMessageDao() {
        if (DatabaseManager.getInstance().getSession() == null) {
            return null;
        }
        return DatabaseManager.getInstance().getSession().getImMessageDao();
    }

    @Override
    public long getUnreadCount(String userId) {
        ImUserInfo imUserInfo = findUserInfo(userId);
        if (imUserInfo != null && getMessageDao() != null) {
            ImMessage lastMessage = imUserInfo.getLatestReadMessage();
            long lastReadTime = 0;
            if (lastMessage != null) {
                lastReadTime = lastMessage.getAcceptTime();
            }
            // Counts the messages with this user that arrived after the last read one.
            QueryBuilder<ImMessage> meFriendMessage = getMessageDao().queryBuilder();
            return meFriendMessage.where(
                    ImMessageDao.Properties.ownerId.eq(this.userId),
                    meFriendMessage.or(
                            ImMessageDao.Properties.sendUserId.eq(userId),
                            ImMessageDao.Properties.receiveUserId.eq(userId)
                    ),
                    ImMessageDao.Properties.acceptTime.gt(lastReadTime)
            ).buildCount().count();
        }
        return 0;
    }

    @Override
    public void deleteConversation(String userId) {
        deleteMessages(userId);
        deleteUserInfo(userId);
    }

    @Override
    public void clearMessages(String userId) {
        deleteMessages(userId);
    }

    @Override
    public void insertMessage(ImMessage message) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (getMessageDao() != null) {
            try {
                getMessageDao().insert(message);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void insertMessages(List<ImMessage> messageList) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (getMessageDao() != null) {
            getMessageDao().insertInTx(messageList);
        }
    }

    @Override
    public void insertOrReplaceMessage(ImMessage message) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (getMessageDao() != null) {
            getMessageDao().insertOrReplace(message);
        }
    }

    @Override
    public boolean updateMessage(ImMessage message) {
        if (TextUtils.isEmpty(userId) || getMessageDao() == null || getMessageDao().load(message.getId()) == null) {
            return false;
        }
        getMessageDao().update(message);
        return true;
    }

    @Override
    public void deleteMessage(ImMessage message) {
        if (message == null) {
            return;
        }
        if (getMessageDao() != null) {
            getMessageDao().delete(message);
        }
    }

    @Override
    public List<ImUserInfo> listUserInfos() {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (getUserInfoDao() != null) {
            QueryBuilder<ImUserInfo> queryBuilder = getUserInfoDao().queryBuilder()
                    .where(ImUserInfoDao.Properties.ownerId.eq(userId));
            return queryBuilder.build().forCurrentThread().list();
        }
        return null;
    }

    @Override
    public List<ImMessage> queryMessages(String userId, ImMessage lastMessage, int pageSize) {
        if (TextUtils.isEmpty(this.userId)) {
            return null;
        }
        if (getMessageDao() != null) {
            QueryBuilder<ImMessage> meFriendMessage = getMessageDao().queryBuilder();
            if (lastMessage == null) {
                meFriendMessage.where(
                        meFriendMessage.and(
                                ImMessageDao.Properties.ownerId.eq(this.userId),
                                meFriendMessage.or(
                                        ImMessageDao.Properties.sendUserId.eq(userId),
                                        ImMessageDao.Properties.receiveUserId.eq(userId)
                                )
                        )
                );
            } else {
                meFriendMessage.where(
                        meFriendMessage.and(
                                ImMessageDao.Properties.ownerId.eq(this.userId),
                                meFriendMessage.or(
                                        ImMessageDao.Properties.sendUserId.eq(userId),
                                        ImMessageDao.Properties.receiveUserId.eq(userId)
                                )
                        ),
                        ImMessageDao.Properties.acceptTime.lt(lastMessage.getAcceptTime())
                );
            }

            // Newest page first from the query, then back into chronological order.
            List<ImMessage> messageList = meFriendMessage.limit(pageSize).orderDesc(ImMessageDao.Properties.acceptTime).build().forCurrentThread().list();
            if (messageList != null && messageList.size() > 1) {
                Collections.reverse(messageList);
            }
            return messageList;
        }
        return null;
    }

    @Override
    public void insertOrReplaceUserInfo(ImUserInfo imUserInfo) {
        if (TextUtils.isEmpty(userId)) {
            return ;
        }
        if (getUserInfoDao() != null) {
            getUserInfoDao().insertOrReplace(imUserInfo);
        }
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    private ImUserInfo findUserInfo(String userId) {
        if (TextUtils.isEmpty(this.userId) || TextUtils.isEmpty(userId)) {
            return null;
        }
        if (getUserInfoDao() != null) {
            QueryBuilder<ImUserInfo> queryBuilder = getUserInfoDao().queryBuilder()
                    .where(ImUserInfoDao.Properties.ownerId.eq(this.userId),
                            ImUserInfoDao.Properties.userId.eq(userId));
            return queryBuilder.build().unique();
        }
        return null;
    }

    private void deleteUserInfo(String userId) {
        if (TextUtils.isEmpty(this.userId)) {
            return;
        }
        ImUserInfo userInfo = findUserInfo(userId);
        if (userInfo != null &&  getUserInfoDao() != null) {
            getUserInfoDao().delete(userInfo);
        }
    }

    private void deleteMessages(String userId) {
        if (TextUtils.isEmpty(this.userId)) {
            return;
        }
        if (getMessageDao() != null) {
            QueryBuilder<ImMessage> meFriendMessage = getMessageDao().queryBuilder();
            meFriendMessage.where(
                    meFriendMessage.and(
                            ImMessageDao.Properties.ownerId.eq(this.userId),
                            meFriendMessage.or(
                                    ImMessageDao.Properties.sendUserId.eq(userId),
                                    ImMessageDao.Properties.receiveUserId.eq(userId)
                            )
                    )
            );
            List<ImMessage> messageList = meFriendMessage.build().list();
            if (messageList != null && getMessageDao() != null) {
                getMessageDao().deleteInTx(messageList);
            }
        }
    }
}
