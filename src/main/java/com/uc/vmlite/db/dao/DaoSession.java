/*
 * Builds one greenDAO session over a database: for each of four entity DAOs it clones the shared
 * DaoConfig, gives the clone its own identity scope of the requested type, creates the DAO bound
 * to this session and registers it against its entity class. Because the configs are cloned,
 * identity caches live per session, so two sessions built from the same map do not share cached
 * entities.
 */
package com.uc.vmlite.db.dao;

import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.vmlite.db.feedcache.FeedCache;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pushCacheConfig;
    private final DaoConfig imUserInfoConfig;
    private final DaoConfig imMessageConfig;
    private final DaoConfig feedCacheConfig;

    private final PushCacheDao pushCacheDao;
    private final ImUserInfoDao imUserInfoDao;
    private final ImMessageDao imMessageDao;
    private final FeedCacheDao feedCacheDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for each of the four DAO classes used here; a missing
        // one makes get return null and the constructor fail.
        pushCacheConfig = daoConfigMap.get(PushCacheDao.class).clone();
        pushCacheConfig.initIdentityScope(type);

        imUserInfoConfig = daoConfigMap.get(ImUserInfoDao.class).clone();
        imUserInfoConfig.initIdentityScope(type);

        imMessageConfig = daoConfigMap.get(ImMessageDao.class).clone();
        imMessageConfig.initIdentityScope(type);

        feedCacheConfig = daoConfigMap.get(FeedCacheDao.class).clone();
        feedCacheConfig.initIdentityScope(type);

        pushCacheDao = new PushCacheDao(pushCacheConfig, this);
        imUserInfoDao = new ImUserInfoDao(imUserInfoConfig, this);
        imMessageDao = new ImMessageDao(imMessageConfig, this);
        feedCacheDao = new FeedCacheDao(feedCacheConfig, this);

        // Registration maps each entity class to its DAO so the base session's generic insert,
        // update and query calls find the right DAO.
        registerDao(PushCacheRecord.class, pushCacheDao);
        registerDao(ImUserInfo.class, imUserInfoDao);
        registerDao(ImMessage.class, imMessageDao);
        registerDao(FeedCache.class, feedCacheDao);
    }

    public ImUserInfoDao getImUserInfoDao() {
        return imUserInfoDao;
    }

    public ImMessageDao getImMessageDao() {
        return imMessageDao;
    }

}
