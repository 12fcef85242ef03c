package com.uc.vmlite.entity;

import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice about other users' actions. mtype says which: 1 post, 2 like, 3 comment, 4 reply,
 * 5 follow, 6 a text notice with content, 7 and 11 about a video, 12 to 14 messages. listUser are
 * the users who acted, listRefUser the users they answered, item the video concerned.
 */
public class UserMsg extends Msg {
    private static final long serialVersionUID = -6412436372316526453L;

    private UGCVideo item;
    private ArrayList<User> listUser = new ArrayList<>();
    private ArrayList<User> listRefUser = new ArrayList<>();
    private Content content;

    public static class Content implements java.io.Serializable {
        private static final long serialVersionUID = 1813405573045376101L;
        private String title;
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Reads a notice of the server: mtype, seq, ctime, the video in "item", the users in "users"
     * and "ref_users", and "content" with title and desc. Returns null for null or a notice
     * without mtype.
     */
    public static UserMsg parseFromJson(JSONObject obj) {
        if (obj == null || !obj.has("mtype")) {
            return null;
        }
        UserMsg msg = new UserMsg();
        msg.bizType = obj.optInt("mtype");
        msg.seq = obj.optString("seq");
        msg.ctime = obj.optString("ctime");
        JSONObject item = obj.optJSONObject("item");
        if (item != null) {
            try {
                msg.item = UgcFeedParser.parseFeedItem("", item);
            } catch (Exception e) {
                msg.item = null;
            }
        }
        readUsers(obj.optJSONArray("users"), msg.listUser);
        readUsers(obj.optJSONArray("ref_users"), msg.listRefUser);
        JSONObject content = obj.optJSONObject("content");
        if (content != null) {
            msg.content = new Content();
            msg.content.title = content.optString("title");
            msg.content.desc = content.optString("desc");
        }
        return msg;
    }

    private static void readUsers(JSONArray array, List<User> into) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            User user = User.parseFromJson(array.optJSONObject(i));
            if (user != null) {
                into.add(user);
            }
        }
    }

    public int getMtype() {
        return bizType;
    }

    /** The video that the notice is about, which a tap on a notice of a video opens. */
    @Override
    public String getVid() {
        return item != null ? item.getId() : super.getVid();
    }

    public UGCVideo getItem() {
        return item;
    }

    public List<User> getListUser() {
        return listUser;
    }

    public List<User> getListRefUser() {
        return listRefUser;
    }

    public Content getContent() {
        return content;
    }
}
