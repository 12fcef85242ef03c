/*
 * Keeps an in-memory cache of block relations between the logged-in user and other users, keyed by
 * user id, and syncs it with the server. The fetch methods post requests and merge the JSON
 * replies into the cache in their callbacks. setBlocked changes the cache at once, posts the
 * change and tells registered listeners. The query methods read only the cache and answer false
 * whenever no user is logged in. An event-bus subscription triggers both list fetches on user
 * message 1 and empties the cache on message 2.
 */
package com.uc.vmlite.blocklist;

import android.text.TextUtils;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserBlockManager {

    /**
     * Listeners are held weakly, so registering does not keep them alive; cleared references stay
     * in the list and are skipped when notifying.
     */
    private List<WeakReference<BlockListener>> mListeners = new ArrayList<>();
    /**
     * Cache keyed by user id; each entry carries both directions of the relation, mBlocked and
     * mBeenBlocked, plus profile fields.
     */
    private HashMap<String, UGCUserDetail> mUserDetails = new HashMap<>();
    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static UserBlockManager instance = new UserBlockManager();
    }

    private UserBlockManager() {
        // Registering in the constructor means the UserEvent subscription starts as soon as the
        // singleton exists.
        EventBus.getDefault().register(this);
    }

    public static UserBlockManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * True when the given user has blocked the current user, as far as the cache knows; an
     * uncached user yields false, so fetchRelation or fetchBeenBlockedList must have completed for
     * a server-backed answer.
     */
    public boolean isBeenBlocked(String userId) {
        if (!LoginHelper.isLoggedIn() || TextUtils.isEmpty(userId)) {
            return false;
        }

        UGCUserDetail userDetail = mUserDetails.get(userId);
        return userDetail != null && userDetail.mBeenBlocked;
    }

    /**
     * Builds a fresh list on each call from the cache entries flagged mBlocked, in HashMap
     * iteration order; it is empty when logged out, and changing it does not touch the cache.
     */
    public List<UGCUserDetail> getBlockedUsers() {
        List<UGCUserDetail> list = new LinkedList<>();
        if (LoginHelper.isLoggedIn()) {
            for (UGCUserDetail detail : mUserDetails.values()) {
                if (detail.mBlocked) {
                    list.add(detail);
                }
            }
        }
        return list;
    }

    /**
     * Duplicates are not checked, so adding the same listener twice makes it be notified twice.
     */
    public void addListener(BlockListener listener) {
        mListeners.add(new WeakReference<>(listener));
    }

    /**
     * Counterpart of isBeenBlocked for the other direction: true only when the cache marks the
     * current user as having blocked userId.
     */
    public boolean isBlocked(String userId) {
        if (!LoginHelper.isLoggedIn() || TextUtils.isEmpty(userId)) {
            return false;
        }
        UGCUserDetail userDetail = mUserDetails.get(userId);
        return userDetail != null && userDetail.mBlocked;
    }

    /**
     * Asks the server for the relation between the current user and userId in both directions and
     * stores it in the cache when the reply arrives; callers see the result only through later
     * queries.
     */
    public void fetchRelation(final String userId) {
        if (!LoginHelper.isLoggedIn() || TextUtils.isEmpty(userId)) {
            return;
        }

        BaseRequest2 request2 = BaseRequest2.create();
        request2.addQueryParam("current_user_id", LoginHelper.getUid());
        request2.addQueryParam("user_id", userId);

        String api = ApiUrls.buildApiUrl(ApiUrls.bannedRelationPath);
        NetworkEngine.getInstance().postWithPolicy(api, request2, NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK, new NetworkEngine.ResponseCallback() {
            @Override
            public void onError(ApiException exception) {
                Logger.debug("BlockedService", "request relation fail:" + exception);
            }

            @Override
            public boolean onSuccess(String response) {
                // Login is checked again because the state can change while the request is in
                // flight; a logged-out user gets no cache update.
                if (!LoginHelper.isLoggedIn()){
                    return false;
                }

                if (TextUtils.isEmpty(response)) {
                    Logger.debug("BlockedService", "request relation fail, response null");
                    return false;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusString = jsonObject.optString("status");

                    // Only status "1" counts as success; any other status only logs, and JSON
                    // parse errors fall to the catch below.
                    if ("1".equals(statusString)) {
                        Logger.debug("BlockedService", "request relation succ:" + response);
                        UGCUserDetail userDetail = mUserDetails.get(userId);
                        // An unknown user gets a bare entry holding only the id, so profile fields
                        // stay unset until a list fetch or setBlocked fills them.
                        if (userDetail == null) {
                            userDetail = new UGCUserDetail();
                            userDetail.mUserId = userId;
                            mUserDetails.put(userId, userDetail);
                        }

                        // Each flag changes only when its key is present, and only the value 1
                        // means true: {"status":"1","banned":1} sets mBlocked true and leaves
                        // mBeenBlocked as it was, while "banned":2 would set mBlocked false.
                        if (jsonObject.has("banned")) {
                            userDetail.mBlocked = 1 == jsonObject.optInt("banned");
                        }

                        if (jsonObject.has("beenBanned")) {
                            userDetail.mBeenBlocked = 1 == jsonObject.optInt("beenBanned");
                        }
                    } else {
                        Logger.debug("BlockedService", "request relation fail:" + response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
    }

    /**
     * Applies a block or unblock for the current user at once in the cache, logs an analytics
     * event, posts the change and notifies listeners, all without waiting for the server reply.
     */
    public void setBlocked(final UGCUserDetail userDetail, final boolean blocked) {
        if (!LoginHelper.isLoggedIn() || null == userDetail || TextUtils.isEmpty(userDetail.mUserId)) {
            return;
        }

        // When the user is already cached, the cached object is kept so every holder of it sees
        // the update, and the passed-in profile fields are copied onto it; otherwise the caller's
        // own object becomes the cache entry and is modified in place.
        UGCUserDetail newDetail = mUserDetails.get(userDetail.mUserId);
        if (newDetail == null) {
            newDetail = userDetail;
            mUserDetails.put(userDetail.mUserId, newDetail);
        }

        newDetail.mUserGender = userDetail.mUserGender;
        newDetail.mUserAvatar = userDetail.mUserAvatar;
        newDetail.mUserName = userDetail.mUserName;
        newDetail.mBlocked = blocked;

        // The block flag is sent as 1 for block and 0 for unblock, both in this event and in the
        // request below.
        Analytics.getInstance().logEvent("ugc_blocked", "action", "block_operate",
                "block", blocked?1: 0,
                "cur_user_id", LoginHelper.getUid(),
                "user_id", userDetail.mUserId);

        BaseRequest2 request2 = BaseRequest2.create();
        request2.addQueryParam("current_user_id", LoginHelper.getUid());
        request2.addQueryParam("user_id", userDetail.mUserId);
        request2.addIntParam("banned", blocked ? 1 : 0);

        String api = ApiUrls.buildApiUrl(ApiUrls.bannedOrUnbannedPath);
        NetworkEngine.getInstance().postWithPolicy(api, request2, NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK, new NetworkEngine.ResponseCallback() {

            // Both callbacks only log; the cache change made above stays as set whatever the
            // server answers.
            @Override
            public void onError(ApiException exception) {
                Logger.debug("BlockedService", "operate fail! block:" + blocked);
            }

            @Override
            public boolean onSuccess(String response) {
                Logger.debug("BlockedService", "operate succ! block:" + blocked);
                return false;
            }
        });

        // Listeners get the cached instance, which may differ from the caller's object, while
        // unblock passes only the id.
        if (blocked) {
            for (WeakReference<BlockListener> listener : mListeners) {
                BlockListener blockListener = listener.get();
                if (null != blockListener)
                    blockListener.onBlocked(newDetail);
            }
        } else {
            for (WeakReference<BlockListener> listener : mListeners) {
                BlockListener blockListener = listener.get();
                if (null != blockListener)
                    blockListener.onUnblocked(newDetail.mUserId);
            }
        }

    }

    /**
     * Fetches the users who have blocked the current user and marks each of them mBeenBlocked in
     * the cache.
     */
    public void fetchBeenBlockedList() {
        if (!LoginHelper.isLoggedIn()) {
            return;
        }

        BaseRequest2 request2 = BaseRequest2.create();
        request2.addQueryParam("current_user_id", LoginHelper.getUid());

        String api = ApiUrls.buildApiUrl(ApiUrls.beenBannedListPath);
        NetworkEngine.getInstance().postWithPolicy(api, request2, NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK, new NetworkEngine.ResponseCallback() {

            @Override
            public void onError(ApiException exception) {
                Logger.debug("BlockedService", "request been blocklist fail:" + exception);
            }

            @Override
            public boolean onSuccess(String response) {
                if (!LoginHelper.isLoggedIn()){
                    return false;
                }

                if (TextUtils.isEmpty(response)) {
                    Logger.debug("BlockedService", "request been blocklist fail, response null");
                    return false;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusString = jsonObject.optString("status");
                    if ("1".equals(statusString)) {
                        Logger.debug("BlockedService", "request been blocklist succ:" + response);
                        // getJSONArray throws when "list" is missing or not an array; the catch
                        // below turns that into a printed stack trace with no cache change.
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        parseUserList(jsonArray, 1);
                    } else {
                        Logger.debug("BlockedService", "request been blocklist fail:" + response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });
    }

    /**
     * Fetches the users the current user has blocked and marks each of them mBlocked in the cache.
     */
    public void fetchBlockList() {
        if (!LoginHelper.isLoggedIn()) {
            return;
        }

        BaseRequest2 request2 = BaseRequest2.create();
        request2.addQueryParam("current_user_id", LoginHelper.getUid());

        String api = ApiUrls.buildApiUrl(ApiUrls.userBannedListPath);
        NetworkEngine.getInstance().postWithPolicy(api, request2, NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK, new NetworkEngine.ResponseCallback() {

            @Override
            public void onError(ApiException exception) {
                Logger.debug("BlockedService", "request blocklist fail:" + exception);
            }

            @Override
            public boolean onSuccess(String response) {
                if (!LoginHelper.isLoggedIn()){
                    return false;
                }

                if (TextUtils.isEmpty(response)) {
                    Logger.debug("BlockedService", "request blocklist fail, response null");
                    return false;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusString = jsonObject.optString("status");
                    if ("1".equals(statusString)) {
                        Logger.debug("BlockedService", "request blocklist succ:" + response);
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        parseUserList(jsonArray, 0);
                    } else {
                        Logger.debug("BlockedService", "request blocklist fail:" + response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    // fromType 0 marks the users as blocked, 1 marks them as having blocked the current user
    private void parseUserList(JSONArray blockList, int fromType) {
        // Merges list entries into the cache: flags are only ever set to true here, so users
        // absent from a newer list keep flags from earlier fetches until clearCache runs.
        if (blockList == null || blockList.length() <= 0) {
            return;
        }

        for (int index = 0, length = blockList.length(); index < length; ++index) {
            // Items that are not JSON objects are skipped.
            JSONObject item = blockList.optJSONObject(index);
            if (item != null) {
                String userId = item.optString("user_id");
                String nickName = item.optString("nickname");
                String gender = item.optString("gender");
                String avatar = item.optString("avatar");

                // Existing entries are reused and their profile fields overwritten with the list
                // values, so each reply refreshes names and avatars.
                UGCUserDetail userDetail = mUserDetails.get(userId);
                if (userDetail == null) {
                    userDetail = new UGCUserDetail();
                    mUserDetails.put(userId, userDetail);
                }

                userDetail.mUserId = userId;
                userDetail.mUserName = nickName;
                userDetail.mUserGender = gender;
                userDetail.mUserAvatar = avatar;

                if (fromType == 0) {
                    userDetail.mBlocked = true;
                } else if (fromType == 1) {
                    userDetail.mBeenBlocked = true;
                }
            }
        }
    }


    public void release() {

    }

    /**
     * Runs on the main thread; message 1 reloads both lists, message 2 empties the cache, and any
     * other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventMainThread(UserEvent event) {
        if (null == event){
            return;
        }

        switch (event.getUserMsg()) {
            case 1:
                fetchBlockList();
                fetchBeenBlockedList();
                break;
            case 2:
                clearCache();
                break;
        }
    }

    /**
     * After clearing, every query returns false and getBlockedUsers is empty until the next fetch
     * completes.
     */
    private void clearCache(){
        mUserDetails.clear();
    }
}
