/*
 * Process-wide entry point for like and dislike calls. The single instance owns one LikeApi and
 * forwards each call to it unchanged.
 */
package com.uc.vmlite.ui.ugc.like;

public class LikeManager {

    private static volatile LikeManager instance;

    private LikeApi api;

    private LikeManager() {
        api = new LikeApi();
    }

    public static LikeManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized (LikeManager.class) {
                if (instance == null)
                    instance = new LikeManager();
            }
        }
        return instance;
    }

    public void like(String reco_id, String id, String play_id, String cdata, String uploader_uid, LikeCallback callback) {
        api.like(reco_id, id, play_id, cdata, uploader_uid, callback);
    }

    public void dislike(String reco_id, String id, String play_id, String cdata, String uploader_uid, LikeCallback callback) {
        api.dislike(reco_id, id, play_id, cdata, uploader_uid, callback);
    }
}
