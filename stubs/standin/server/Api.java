/*
 * Stand-in for the app's own servers: the paths that the app's requests call (API, gateway, log and
 * event hosts), each answered from the Store in the shape that the app's parsers read. Where a
 * parser decrypts "data", the answer encrypts it the same way (AES, as com.uc.vmlite.utils.AesCipher).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.server.Store.ChatMessage;
import standin.server.Store.Comment;
import standin.server.Store.Hashtag;
import standin.server.Store.Notice;
import standin.server.Store.Template;
import standin.server.Store.User;
import standin.server.Store.Video;

class Api {
    interface Route {
        Object answer(StandInServer.Call c) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.US_ASCII);
    private static final String[] NOTICE_CLASSES = {"like", "comment", "follow", "official"};

    final Map<String, Route> routes = new HashMap<>();
    private final Store store;
    private final Uploads uploads;
    private int recoCount;

    Api(Store store, Uploads uploads) {
        this.store = store;
        this.uploads = uploads;
        config();
        users();
        videos();
        search();
        comments();
        notices();
        chats();
        reports();
    }

    // ---- protocol ----

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = map("status", "1");
        m.putAll(map(keysAndValues));
        return m;
    }

    static Map<String, Object> fail(String message) {
        return map("status", "0", "errmsg", message, "tips", message, "message", message);
    }

    /** The JSON of a value, AES/CBC encrypted with zero padding and Base64 encoded. */
    static String enc(Object value) throws Exception {
        byte[] plain = (value instanceof String ? (String) value : GSON.toJson(value)).getBytes(StandardCharsets.UTF_8);
        byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
        return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
    }

    static String dec(String value) throws Exception {
        if (value.isEmpty()) return "";
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(value));
        int end = 0;
        while (end < plain.length && plain[end] != 0) end++;
        return new String(plain, 0, end, StandardCharsets.UTF_8);
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** One page of a list, as the page and page size parameters ask (pages count from 1); sets c.next. */
    static <T> List<T> page(StandInServer.Call c, List<T> all, String sizeKey, int size) {
        int p = Math.max(1, c.num("page", 1));
        int n = Math.max(1, c.num(sizeKey, size));
        int from = Math.min(all.size(), (p - 1) * n), to = Math.min(all.size(), from + n);
        c.next = to < all.size() ? p + 1 : 0;
        return new ArrayList<>(all.subList(from, to));
    }

    private void route(Route r, String... paths) {
        for (String p : paths) routes.put(p, r);
    }

    private static Route signedIn(Route r) {
        return c -> c.user == null ? fail("please sign in") : r.answer(c);
    }

    // ---- shapes ----

    String avatar(StandInServer.Call c, User u) {
        String a = u == null || u.avatar == null || u.avatar.isEmpty() ? "media/avatar.png" : u.avatar;
        return a.startsWith("http") ? a : c.base + "/" + a;
    }

    Map<String, Object> user(StandInServer.Call c, User u) {
        return map("uid", u.uid, "nickname", u.nickname, "avatar_url", avatar(c, u), "gender", u.gender,
                "identity_type", u.identity_type, "biography", u.biography);
    }

    /** The signed-in user, at the top level as the sign-in and profile parsers read it. */
    Map<String, Object> account(StandInServer.Call c, User u) {
        Map<String, Object> m = ok();
        m.putAll(user(c, u));
        m.putAll(map("ticket", u.ticket, "birthday", u.birthday, "hometown", store.hometown(u.hometown_id)));
        return m;
    }

    Map<String, Object> follower(StandInServer.Call c, User u) {
        return map("user_id", u.uid, "nickname", u.nickname, "avatar_url", avatar(c, u),
                "follow_flag", store.follows(c.user, u) ? 1 : 0, "gender", u.gender, "follow_source", "",
                "biography", u.biography, "followed_num", store.count(store.following, u.uid, false));
    }

    Map<String, Object> userDetail(StandInServer.Call c, User u) {
        List<Video> own = store.videos.stream().filter(v -> v.uploader_uid.equals(u.uid)).collect(Collectors.toList());
        long lastSeen = c.user == null ? 0 : store.followFeedSeen.getOrDefault(c.user.uid, 0L);
        boolean newFromFollowed = c.user == u && store.visible(u).stream()
                .anyMatch(v -> v.create_time > lastSeen && store.follows(u, store.user(v.uploader_uid)));
        return map("uid", u.uid, "nickname", u.nickname, "avatar_url", avatar(c, u),
                "gender", u.gender, "age", age(u.birthday), "follow_flag", store.follows(c.user, u) ? 1 : 0,
                "followed_num", store.count(store.following, u.uid, false),
                "follow_num", store.count(store.following, u.uid, true),
                "liked_num", own.stream().mapToInt(store::likeCount).sum(), "video_num", own.size(),
                "like_num", store.count(store.liked, u.uid, true), "biography", u.biography,
                "hometown", store.hometown(u.hometown_id), "follow_source", "",
                "unread", c.user == u ? store.noticesOf(u, null).stream().filter(n -> !n.read).count() : 0,
                "ifollow_have_new_video", newFromFollowed ? 1 : 0);
    }

    private static int age(String birthday) {
        if (birthday == null || birthday.length() < 4) return 0;
        try {
            return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A feed item, as UgcFeedParser.parseFeedItem reads it. */
    Map<String, Object> video(StandInServer.Call c, Video v) {
        User up = store.user(v.uploader_uid);
        String url = c.base + "/video/" + v.id + ".mp4";
        List<Object> tags = new ArrayList<>();
        for (String id : v.hashtags) {
            Hashtag h = store.hashtag(id);
            if (h != null) tags.add(map("type", "hashtag", "tag", h.tag, "id", h.id, "url", "", "is_music", 0));
        }
        return map("type", "video", "id", v.id, "title", v.title, "view_num", v.view_num,
                "share_num", v.share_num, "like_num", store.likeCount(v), "comment_num", store.commentCount(v),
                "download_num", v.download_num, "uploader_uid", v.uploader_uid,
                "uploader_name", up == null ? "" : up.nickname, "uploader_poster", avatar(c, up),
                "share_url", c.base + "/v/" + v.id, "share_msg", v.title, "client_share_msg", "",
                "poster", c.base + "/" + v.poster + "?id=" + v.id, "poster_width", v.width, "poster_height", v.height,
                "url", url, "media_urls", Arrays.asList(map("rate", "sd", "url", url)),
                "wm_urls", Arrays.asList(map("rate", "mp4_sd_wm", "url", url)),
                "like_flag", c.user != null && store.liked.contains(c.user.uid + ">" + v.id) ? "1" : "0",
                "follow_flag", store.follows(c.user, up) ? 1 : 0, "create_time", v.create_time, "hashtags", tags,
                "record_type", v.record_type);
    }

    List<Object> videos(StandInServer.Call c, List<Video> list) {
        return list.stream().map(v -> video(c, v)).collect(Collectors.toList());
    }

    /** A page of videos in the envelope of parseFeedPage and parseVideoList. */
    Map<String, Object> feed(StandInServer.Call c, List<Video> all) throws Exception {
        List<Video> page = page(c, all, "pagesize", 10);
        return ok("next", c.next, "reco_id", "reco" + (++recoCount), "cdata", c.path, "abtag", "",
                "data", enc(videos(c, page)));
    }

    Map<String, Object> hashtagItem(StandInServer.Call c, Hashtag h) {
        List<Video> vids = store.videosOf(h);
        User host = store.user(h.creator);
        Video top = vids.stream().max(Comparator.comparingInt(store::likeCount)).orElse(null);
        Map<String, Object> m = map("type", "hashtag", "id", h.id, "title", "#" + h.tag, "hashtag", h.tag,
                "brief", h.brief, "videos_total", vids.size(),
                "like_total", vids.stream().mapToInt(store::likeCount).sum(),
                "users_total", vids.stream().map(v -> v.uploader_uid).distinct().count(),
                "share_url", c.base + "/page/hashtag-" + h.id, "share_msg", "#" + h.tag, "client_share_msg", "");
        if (top != null) {
            m.putAll(map("poster", c.base + "/" + top.poster + "?id=" + top.id, "poster_width", top.width,
                    "poster_height", top.height));
        }
        m.put("host", host == null ? map() : map("user_id", host.uid, "nickname", host.nickname,
                "identity", host.identity_type, "avatar_url", avatar(c, host),
                "follow_num", store.count(store.following, host.uid, true),
                "followed_num", store.count(store.following, host.uid, false),
                "follow_flag", store.follows(c.user, host) ? 1 : 0));
        return m;
    }

    /** A hashtag found by a search; the app reads its id as the tag's text (SearchHashTag). */
    Map<String, Object> searchTag(Hashtag h) {
        return map("id", h.tag, "name", h.tag, "cnt", store.videosOf(h).size());
    }

    Map<String, Object> comment(StandInServer.Call c, Comment cm) {
        User author = store.user(cm.uid);
        Map<String, Object> m = map("vid", cm.vid, "cid", cm.cid, "body", cm.body, "tm", String.valueOf(cm.tm),
                "userinfo", map("uid", cm.uid, "nick", author == null ? "" : author.nickname, "avatar", avatar(c, author)));
        Comment to = cm.ref == null ? null : store.comment(cm.ref);
        if (to != null) {
            User toAuthor = store.user(to.uid);
            m.put("replyto", map("uid", to.uid, "nick", toAuthor == null ? "" : toAuthor.nickname, "cid", to.cid));
        }
        return m;
    }

    /** A notice, or a group of them (the newest first), as one. */
    Map<String, Object> notice(StandInServer.Call c, List<Notice> group) {
        Notice n = group.get(0);
        Video v = n.vid == null ? null : store.video(n.vid);
        return map("mtype", n.mtype, "class", n.kind, "seq", String.valueOf(n.seq), "ctime", String.valueOf(n.ctime),
                "item", v == null ? null : video(c, v), "users", noticeUsers(c, group),
                "ref_users", new ArrayList<>(), "content", map("title", n.title, "desc", n.desc));
    }

    /** Who the notices of a group are from, each once, with "rs" 1 where the viewer follows them; on a comment notice with the comment's id and text. */
    private List<Map<String, Object>> noticeUsers(StandInServer.Call c, List<Notice> group) {
        Map<String, Map<String, Object>> users = new LinkedHashMap<>();
        for (Notice n : group) {
            User from = n.from == null ? null : store.user(n.from);
            if (from == null || users.containsKey(from.uid)) continue;
            Map<String, Object> u = user(c, from);
            u.put("rs", store.follows(c.user, from) ? "1" : "0");
            if (n.cid != null) u.putAll(map("cid", n.cid, "comment", n.desc));
            users.put(from.uid, u);
        }
        return new ArrayList<>(users.values());
    }

    /** A notice, or a group of them, in the shape of com.uc.base.net.model.NoticeMsg, whose video is read field by field. */
    Map<String, Object> noticeMsg(StandInServer.Call c, List<Notice> group) {
        Notice n = group.get(0);
        Video v = n.vid == null ? null : store.video(n.vid);
        Map<String, Object> video = null;
        if (v != null) {
            User up = store.user(v.uploader_uid);
            video = map("id", v.id, "title", v.title, "poster", c.base + "/" + v.poster + "?id=" + v.id,
                    "url", c.base + "/video/" + v.id + ".mp4", "uploaderUid", v.uploader_uid,
                    "uploaderName", up == null ? "" : up.nickname, "uploaderPoster", avatar(c, up),
                    "posterWidth", v.width, "posterHeight", v.height, "source", "video");
        }
        return map("bizType", n.mtype, "cTime", String.valueOf(n.ctime), "seq", String.valueOf(n.seq),
                "user", noticeUsers(c, group), "video", video,
                "content", map("title", n.desc == null || n.desc.isEmpty() ? n.title : n.desc));
    }

    /** A trumpet or permanent push of the data as a pulled push, as PushUtils.parsePullData reads it. */
    static Map<String, Object> pull(Store.Push p) {
        return map("title", p.title, "showTitle", p.title, "desc", p.desc, "bizType", p.bizType, "landing", p.landing,
                "payload", p.payload, "seq", p.bizId, "cTime", String.valueOf(p.ctime), "source", "pull",
                "bizId", p.bizId, "batchId", "", "extraInfo", "", "tag", "");
    }

    /** A notice as a pulled push, as PushUtils.parsePullData reads it. */
    static Map<String, Object> pull(Notice n) {
        return map("title", n.title, "showTitle", n.title, "desc", n.desc, "bizType", n.mtype, "landing", "",
                "payload", map("vid", n.vid, "from", n.from, "class", n.kind), "seq", String.valueOf(n.seq),
                "cTime", String.valueOf(n.ctime), "source", "pull", "bizId", String.valueOf(n.seq),
                "batchId", "", "extraInfo", "", "tag", n.kind);
    }

    // ---- the remote config, install and device records ----

    private void config() {
        route(c -> ok("data", enc(map("lastupdatetime", String.valueOf(store.config_time), "data", store.config))),
                "/v1/litescript/config");
        route(c -> ok("data", enc(store.scripts)), "/v1/litescript/s");
        route(c -> ok("data", store.operations), "/v2/ugc/getbanners");
        route(c -> {
            JsonElement icon = store.operation_icons.get(c.get("scene"));
            if (icon == null) return fail("no operation for this scene");
            JsonObject o = icon.getAsJsonObject();
            return ok("data", enc(map("type", o.get("type").getAsString(), "id", o.get("id").getAsString(),
                    "poster", c.base + "/" + o.get("poster").getAsString(), "url", c.base + "/" + o.get("url").getAsString())));
        }, "/v2/ugc/liteoperationicon");
        route(c -> ok("isnew", store.clients.add(c.get("clientid")) ? 1 : 0), "/v1/setup");
        route(c -> {
            // The newest version is the config's "app_version"; a client below it is told to update.
            JsonElement latest = store.config.get("app_version");
            boolean update = latest != null && compareVersions(latest.getAsString(), c.get("ver")) > 0;
            // Its package is a file of media/, served with its size and md5.
            byte[] apk = update ? Uploads.media(store.update.get("apk")) : null;
            return ok("resetup", 0, "data", update
                    ? map("update", true, "title", "New version " + latest.getAsString(), "content", "",
                    "isforce", false, "gp_url", store.update.get("gp_url"), "url", c.base + "/media/" + store.update.get("apk"),
                    "size", String.valueOf(apk.length), "md5", md5(apk), "freq", "24")
                    : map("update", false));
        }, "/v1/signin");
        route(c -> ok("data", map("dmp_id", "dmp" + md5(c.get("clientid").getBytes(StandardCharsets.UTF_8)).substring(0, 16))),
                "/v1/dmpid/dmpid");
        route(c -> {
            store.pushTokens.put(c.user == null ? c.get("clientid") : c.user.uid, dec(c.get("reg_id")));
            return ok();
        }, "/v1/usermsg/gcmregister");
        route(c -> {
            store.record(c.path, dec(c.get("data")));
            return ok();
        }, "/v1/install/appsflyer", "/v1/install/gpreferer", "/v1/install/gprefereractivemode");
        route(c -> {
            store.record("log", dec(c.get("log_data")));
            return ok();
        }, "/v1/log");
        route(c -> {
            store.record("client_event", c.get("log_data"));
            return ok();
        }, "/api/v1/client_event");
        route(c -> ok("data", store.countries), "/v1/geo/countrylist");
        route(c -> {
            Object provinces = store.provinces.get(c.get("countryid"));
            return provinces == null ? fail("no places for this country") : ok("data", provinces);
        }, "/v1/geo/provincecity");
        route(c -> ok("data", c.base + "/upload"), "/gateway/v1/config/getUploadUrl");
        route(c -> {
            Object answer = uploads.answer(c);
            return answer instanceof Video ? ok("data", enc(video(c, (Video) answer))) : answer;
        }, "/upload");
        route(c -> {
            List<Template> list = page(c, store.templates, "pageSize", 10);
            List<Object> data = new ArrayList<>();
            for (Template t : list) {
                String image = c.base + "/media/poster.png?mv=" + t.id;
                data.add(map("id", t.id, "name", t.name, "showName", t.show_name, "md5", uploads.templateMd5(t),
                        "url", c.base + "/mv/" + t.id + ".zip", "img", image, "gifImg", image));
            }
            return map("status", 1, "next", c.next, "data", data);
        }, "/gateway/v1/material/pageList");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- accounts, profiles, follows and blocks ----

    private void users() {
        route(c -> account(c, store.newUser("Guest", "guest")), "/v1/user/guestregister");
        route(c -> {
            String openId = dec(c.get("open_id")), type = c.get("identity_type");
            for (User u : store.users) {
                if (openId.equals(u.open_id) && type.equals(u.identity_type)) return account(c, u);
            }
            User u = store.newUser("", type);
            takeProfile(u, openId, c.get("user_info"));
            return account(c, u);
        }, "/v1/user_third_party_register");
        route(signedIn(c -> {
            String openId = dec(c.get("open_id"));
            if (!"guest".equals(c.user.identity_type)) return fail("only a guest account can be bound");
            for (User u : store.users) {
                if (openId.equals(u.open_id) && c.get("identity_type").equals(u.identity_type)) {
                    return fail("this account is bound already");
                }
            }
            c.user.identity_type = c.get("identity_type");
            takeProfile(c.user, openId, c.get("user_info"));
            return account(c, c.user);
        }), "/v1/user/thirdpartybind");
        route(c -> c.user == null ? fail("the ticket is not valid") : account(c, c.user), "/v1/user_info_ticket");
        route(c -> {
            for (User u : store.users) {
                if (c.get("robot_account").equals(u.robot_account)) return account(c, u);
            }
            return map("status", "2", "errmsg", "no such robot account");
        }, "/v1/user/robotlogin");
        route(signedIn(c -> {
            User u = c.user;
            if (c.params.containsKey("nickname")) u.nickname = c.get("nickname");
            if (c.params.containsKey("gender")) u.gender = c.get("gender");
            if (c.params.containsKey("biography")) u.biography = c.get("biography");
            if (c.params.containsKey("birthday")) u.birthday = c.get("birthday");
            if (c.params.containsKey("hometownid")) u.hometown_id = c.get("hometownid");
            byte[] avatar = c.files.get("avatar");
            if (avatar != null) u.avatar = uploads.keep("avatar/" + u.uid + "-" + store.newId() + ".png", avatar);
            return account(c, u);
        }), "/v1/user/modifyinfo");
        route(c -> {
            User u = store.user(c.get("id"));
            return u == null ? fail("no such user") : ok("data", enc(userDetail(c, u)));
        }, "/v1/user_detail");
        route(signedIn(c -> {
            if (c.path.endsWith("updateconfig")) {
                int allow = c.num("allow_comment_user", -1);
                if (allow < 0 || allow > 2) return fail("allow_comment_user is 0, 1 or 2");
                c.user.allow_comment_user = allow;
            }
            return ok("data", enc(map("comment", map("allow_comment_user", c.user.allow_comment_user))));
        }), "/v1/user/getconfig", "/v1/user/updateconfig");
        route(signedIn(c -> {
            String url = c.user.talent_url == null ? "" : c.user.talent_url;
            return ok("data", map("istalent", url.isEmpty() ? 0 : 1, "url", url.isEmpty() ? "" : c.base + "/" + url));
        }), "/v1/user/istalent");

        route(signedIn(c -> {
            User to = store.user(c.get("following_id"));
            if (to == null || to == c.user) return fail("no such user to follow");
            if (store.blockedEither(c.user, to)) return fail("blocked");
            if (store.following.add(c.user.uid + ">" + to.uid)) {
                store.notify(to, c.user, "follow", 5, null, c.user.nickname + " followed you", "");
            }
            return ok();
        }), "/v1/follow_add");
        route(signedIn(c -> {
            for (String id : c.get("following_id").split(",")) store.following.remove(c.user.uid + ">" + id.trim());
            return ok();
        }), "/v1/follow_del");
        route(signedIn(c -> followers(c, store.related(store.following, c.user.uid, false))), "/v1/follow_followmelist");
        route(signedIn(c -> followers(c, store.related(store.following, c.user.uid, true))), "/v1/follow_ifollowlist");
        route(signedIn(c -> {
            List<User> matching = store.searchUsers(c.get("query"));
            matching.retainAll(store.related(store.following, c.user.uid, true));
            return followers(c, matching);
        }), "/v1/search/ifollowuser");
        route(c -> followers(c, store.searchUsers(c.get("query"))), "/v1/search/user");

        route(signedIn(c -> ok("list", blockList(c, store.related(store.blocked, c.user.uid, true)))),
                "/v1/user/getuserbannedlist");
        route(signedIn(c -> ok("list", blockList(c, store.related(store.blocked, c.user.uid, false)))),
                "/v1/user/getbeenbannedlist");
        route(signedIn(c -> {
            User other = store.user(c.get("user_id"));
            if (other == null || other == c.user) return fail("no such user");
            String pair = c.user.uid + ">" + other.uid;
            if (c.num("banned", 0) == 1) {
                store.blocked.add(pair);
                store.following.remove(pair);
                store.following.remove(other.uid + ">" + c.user.uid);
            } else {
                store.blocked.remove(pair);
            }
            return ok();
        }), "/v1/user/bannedorunbanned");
        route(signedIn(c -> ok("banned", store.blocked.contains(c.user.uid + ">" + c.get("user_id")) ? 1 : 0,
                "beenBanned", store.blocked.contains(c.get("user_id") + ">" + c.user.uid) ? 1 : 0)),
                "/v1/user/getbannedrelation");
    }

    /** Takes name and avatar from the encrypted profile that a third-party sign-in sends. */
    private void takeProfile(User u, String openId, String encryptedInfo) throws Exception {
        u.open_id = openId;
        JsonObject info = new JsonParser().parse(dec(encryptedInfo)).getAsJsonObject();
        if (info.has("name")) u.nickname = info.get("name").getAsString();
        if (info.has("avatar")) u.avatar = info.get("avatar").getAsString();
    }

    private Map<String, Object> followers(StandInServer.Call c, List<User> all) throws Exception {
        List<User> page = page(c, all, "pagesize", 20);
        return ok("next", c.next, "data", enc(page.stream().map(u -> follower(c, u)).collect(Collectors.toList())));
    }

    private List<Object> blockList(StandInServer.Call c, List<User> users) {
        return users.stream().map(u -> map("user_id", u.uid, "nickname", u.nickname, "gender", u.gender,
                "avatar", avatar(c, u))).collect(Collectors.toList());
    }

    // ---- feeds, videos and hashtags ----

    private void videos() {
        route(c -> feed(c, store.visible(c.user)), "/v1/ugc_feed");
        // The status feed asks for the page that "next" named, 0 after its last: a page before the
        // first is past the end, and the feed reads an answer of no videos as its end.
        route(c -> c.num("page", 1) < 1 ? fail("no more videos") : feed(c, store.visible(c.user)), "/v1/lite/status");
        route(c -> {
            Hashtag channel = store.hashtag(c.get("id"));
            return feed(c, channel == null ? store.visible(c.user) : store.withHashtag(c.user, channel.id));
        }, "/v1/lite/tabfeed");
        route(signedIn(c -> {
            store.followFeedSeen.put(c.user.uid, Store.now());
            return feed(c, store.visible(c.user).stream()
                    .filter(v -> store.follows(c.user, store.user(v.uploader_uid))).collect(Collectors.toList()));
        }), "/v1/follow_ifollowvideolist");
        route(c -> feed(c, store.visible(c.user).stream()
                .sorted(Comparator.comparingLong((Video v) -> v.download_num).reversed()).collect(Collectors.toList())),
                "/v1/lite/downloadcache");
        route(c -> feed(c, store.visible(c.user).stream().filter(v -> v.uploader_uid.equals(c.get("uploader_uid")))
                .collect(Collectors.toList())), "/v1/ugc_video_list");
        route(c -> feed(c, store.visible(c.user).stream()
                .filter(v -> store.liked.contains(c.get("uploader_uid") + ">" + v.id)).collect(Collectors.toList())),
                "/v1/ugc/likevideolist");
        route(c -> {
            Video v = store.video(c.get("id"));
            return v == null || !store.visible(c.user).contains(v) ? fail("no such video") : ok("data", enc(video(c, v)));
        }, "/v1/ugc_video_detail");
        route(c -> feed(c, store.withHashtag(c.user, c.get("hashtag_id")).stream()
                .sorted(Comparator.comparingInt(store::likeCount).reversed()).collect(Collectors.toList())),
                "/v2/ugc/hashtaghot");
        route(c -> feed(c, store.withHashtag(c.user, c.get("id"))), "/v1/lite/litetagdetail");
        route(c -> {
            Hashtag h = store.hashtag(c.get("hashtag_id"));
            return h == null ? fail("no such hashtag") : ok("data", enc(hashtagItem(c, h)));
        }, "/v2/ugc/hashtagdetail");
        route(c -> ok("data", enc(map("trendings", store.trending().stream().map(h -> h.tag).collect(Collectors.toList())))),
                "/v1/lite/hashtagtrending");
        route(c -> {
            List<Object> tags = new ArrayList<>();
            for (Hashtag h : page(c, store.trending(), "pagesize", 20)) {
                Video top = store.videosOf(h).stream().max(Comparator.comparingInt(store::likeCount)).orElse(null);
                tags.add(map("id", h.id, "tag", h.tag, "color", h.color, "belong_language", h.language,
                        "poster", c.base + "/" + (top == null ? "media/poster.png" : top.poster + "?id=" + top.id)));
            }
            return ok("next", c.next, "data", enc(tags));
        }, "/v1/lite/litesearchtaglist");
        route(c -> {
            for (JsonElement e : store.webviews) {
                JsonObject w = e.getAsJsonObject();
                if (w.get("id").getAsString().equals(c.get("webview_id"))) {
                    return ok("data", enc(map("type", "webview", "id", c.get("webview_id"),
                            "title", w.get("title").getAsString(), "url", c.base + "/page/" + c.get("webview_id"),
                            "poster", c.base + "/media/poster.png?page=" + c.get("webview_id"),
                            "poster_width", 90, "poster_height", 160)));
                }
            }
            return fail("no such page");
        }, "/v1/ugc/webviewdetail");

        route(signedIn(c -> {
            Video v = store.video(c.get("id"));
            if (v == null) return fail("no such video");
            boolean like = c.path.equals("/v1/ugc_like_video");
            if (!like) {
                store.liked.remove(c.user.uid + ">" + v.id);
            } else if (store.liked.add(c.user.uid + ">" + v.id)) {
                store.notify(store.user(v.uploader_uid), c.user, "like", 2, v, c.user.nickname + " likes your video", v.title);
            }
            return ok();
        }), "/v1/ugc_like_video", "/v1/ugc_dislike_video");
        route(signedIn(c -> {
            store.notInterested.add(c.user.uid + ">" + c.get("id"));
            return ok();
        }), "/v1/ugc/notinterested");
    }

    // ---- search ----

    private void search() {
        route(c -> {
            List<Hashtag> page = page(c, store.searchHashtags(c.get("query")), "pagesize", 20);
            return ok("next", c.next, "data", enc(map("hashtags", page.stream().map(this::searchTag).collect(Collectors.toList()))));
        }, "/gateway/lite/forward/v1/search/hashtag");
        route(c -> ok("data", enc(map("hashtags", store.searchHashtags(c.get("query")).stream().limit(10)
                .map(this::searchTag).collect(Collectors.toList())))), "/gateway/lite/forward/v1/search/suggest");
        route(c -> feed(c, store.searchVideos(c.user, c.get("query"))), "/gateway/lite/forward/v1/search/video");
        route(c -> {
            List<Video> page = page(c, store.searchVideos(c.user, c.get("query")), "pagesize", 20);
            int next = c.next;
            List<Object> tags = c.num("page", 1) <= 1
                    ? store.searchHashtags(c.get("query")).stream().map(this::searchTag).collect(Collectors.toList())
                    : new ArrayList<>();
            return ok("next", next, "data", enc(map("videos", videos(c, page), "hashtags", map("hashtags", tags))));
        }, "/gateway/lite/forward/v1/search/feed");
    }

    // ---- comments ----

    private void comments() {
        route(signedIn(c -> {
            Object posted = post(c);
            return posted instanceof Comment ? ok("cid", ((Comment) posted).cid, "msg", "posted") : posted;
        }), "/vc1/comment/c/set");
        route(signedIn(c -> {
            Object posted = post(c);
            return posted instanceof Comment ? map("status", 1, "tips", "") : posted;
        }), "/gateway/v1/newcomment/add_comment");
        route(c -> {
            // Top comments newest first, each with its answers: "cid_start" empty for the first
            // ones, else those from that comment on, itself only when "cid_start_include" is not 0.
            List<Comment> roots = store.roots(c.get("vid"));
            int from = 0;
            Comment start = c.get("cid_start").isEmpty() ? null : store.comment(c.get("cid_start"));
            if (start != null) {
                from = Math.max(0, roots.indexOf(store.root(start))) + (c.num("cid_start_include", 0) == 0 ? 1 : 0);
            }
            List<Object> data = new ArrayList<>();
            for (Comment root : roots.subList(Math.min(from, roots.size()), Math.min(roots.size(), from + c.num("num", 10)))) {
                Map<String, Object> item = comment(c, root);
                item.put("replys", store.replies(root).stream().map(r -> comment(c, r)).collect(Collectors.toList()));
                data.add(item);
            }
            return ok("data", data);
        }, "/vc1/comment/c/list_stack");
        route(signedIn(c -> {
            Comment cm = store.comment(c.get("cid"));
            Video v = cm == null ? null : store.video(cm.vid);
            if (cm == null || !cm.vid.equals(c.get("vid"))) return fail("no such comment");
            if (!cm.uid.equals(c.user.uid) && (v == null || !v.uploader_uid.equals(c.user.uid))) {
                return fail("only the author or the uploader deletes a comment");
            }
            store.deleteComment(cm);
            return ok("data", new ArrayList<>());
        }), "/vc1/comment/c/del");
        route(c -> {
            Video v = store.video(c.get("id"));
            User uploader = store.user(v == null ? c.get("uploader_id") : v.uploader_uid);
            // A caller of no account may type: the app signs in before it sends, and asks again then.
            boolean may = c.user == null || store.mayComment(c.user, uploader);
            return ok("data", map("can_comment", may, "msg", may ? "" : "The author takes no comments from you"));
        }, "/v1/ugc/iscancomment");
    }

    /** Stores a posted comment (Base64 when "b64" is 1; "ref" the comment it answers), or says why not. */
    private Object post(StandInServer.Call c) {
        Video v = store.video(c.get("vid"));
        if (v == null) return fail("no such video");
        User uploader = store.user(v.uploader_uid);
        if (!store.mayComment(c.user, uploader)) return map("status", "2", "tips", "The author takes no comments from you");
        String body = c.get("body");
        if ("1".equals(c.get("b64"))) body = new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8);
        if (body.trim().isEmpty()) return map("status", "3", "tips", "The comment is empty");
        Comment to = c.get("ref").isEmpty() ? null : store.comment(c.get("ref"));
        Comment cm = new Comment();
        cm.cid = store.newId();
        cm.vid = v.id;
        cm.uid = c.user.uid;
        cm.body = body;
        cm.ref = to == null ? null : to.cid;
        cm.tm = Store.now();
        store.comments.add(cm);
        Notice n = to != null ? store.notify(store.user(to.uid), c.user, "comment", 4, v, c.user.nickname + " answered you", body)
                : store.notify(uploader, c.user, "comment", 3, v, c.user.nickname + " commented", body);
        if (n != null) n.cid = cm.cid;
        return cm;
    }

    // ---- notices and pushes ----

    private void notices() {
        route(signedIn(c -> {
            List<Object> data = new ArrayList<>();
            for (Notice n : store.noticesOf(c.user, null)) {
                if (!n.pushed) {
                    n.pushed = true;
                    data.add(notice(c, Arrays.asList(n)));
                }
            }
            return ok("data", data);
        }), "/v1/usermsg/classpush");
        route(signedIn(c -> ok("data", listed(c, null).stream().map(group -> notice(c, group))
                .collect(Collectors.toList()))), "/v1/user_msg_feed_fetch");
        route(signedIn(c -> ok("data", listed(c, c.get("class")).stream().map(group -> noticeMsg(c, group))
                .collect(Collectors.toList()))), "/v1/usermsg/classfetchmsg");
        route(signedIn(c -> {
            Map<String, Object> unread = new LinkedHashMap<>();
            for (String kind : NOTICE_CLASSES) {
                unread.put(kind, store.noticesOf(c.user, kind).stream().filter(n -> !n.read).count());
            }
            return map("status", 1, "data", unread);
        }), "/v1/usermsg/classmsgunread");
        route(signedIn(c -> {
            store.noticesOf(c.user, c.get("seq")).forEach(n -> n.read = true);
            return ok();
        }), "/v1/usermsg/updatelikemsg");
        route(c -> {
            List<Object> data = new ArrayList<>();
            if (c.user != null) {
                for (Notice n : store.noticesOf(c.user, null)) {
                    if (!n.pulled) {
                        n.pulled = true;
                        data.add(pull(n));
                    }
                }
            }
            // The trumpets and permanent pushes of the data while they run, once to each client on each path.
            for (Store.Push p : store.pushes) {
                if (p.payload.get("showEnd").getAsLong() > Store.now()
                        && store.pulledPushes.add(c.get("clientid") + " " + c.path + " " + p.bizId)) {
                    data.add(pull(p));
                }
            }
            return map("status", 1, "data", data);
        }, "/v1/usermsg/pingpush", "/gateway/v1/pull/tool");
    }

    /** The caller's notices of the kind (all when null) that a page of its list shows, grouped; listed to their user, they count as read. */
    private List<List<Notice>> listed(StandInServer.Call c, String kind) {
        List<List<Notice>> list = older(c, grouped(store.noticesOf(c.user, kind)));
        list.forEach(group -> group.forEach(n -> n.read = true));
        return list;
    }

    /** Up to 20 notices: the newest for "direction" 0, else those older than "seq". */
    private static List<List<Notice>> older(StandInServer.Call c, List<List<Notice>> newestFirst) {
        long seq = c.get("seq").isEmpty() || "0".equals(c.get("direction")) ? Long.MAX_VALUE : Long.parseLong(c.get("seq"));
        return newestFirst.stream().filter(group -> group.get(0).seq < seq).limit(20).collect(Collectors.toList());
    }

    /**
     * Notices as their lists show them, the newest first: the same action on the same video (or on
     * the user, for a follow) by several users is one notice of all of them. A comment, which
     * carries its own text, and a notice from no user stand alone.
     */
    private static List<List<Notice>> grouped(List<Notice> newestFirst) {
        Map<String, List<Notice>> groups = new LinkedHashMap<>();
        for (Notice n : newestFirst) {
            String key = n.from == null || n.cid != null ? "seq " + n.seq : n.mtype + " " + n.vid;
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(n);
        }
        return new ArrayList<>(groups.values());
    }

    // ---- chats ----

    private void chats() {
        route(signedIn(c -> {
            User to = store.user(c.get("chat_uid"));
            if (to == null || to == c.user) return fail("no such user");
            if (store.blockedEither(c.user, to)) return fail("blocked");
            if (c.get("content").trim().isEmpty()) return fail("the message is empty");
            ChatMessage m = new ChatMessage();
            m.id = store.newId();
            m.from = c.user.uid;
            m.to = to.uid;
            m.content = c.get("content");
            m.type = c.num("type", 0);
            store.chatMessages.add(m);
            // The receiver hears of it as a type-14 notice, which the app pulls and is pushed.
            store.notify(to, c.user, "message", 14, null, c.user.nickname + " sent you a message", m.content);
            return ok("data", map("id", m.id));
        }), "/v1/im/send");
        route(signedIn(c -> {
            // The caller's messages after the last one it fetched ("since"), oldest first, with their senders.
            List<Object> data = new ArrayList<>();
            for (ChatMessage m : store.chatMessages) {
                if (m.to.equals(c.user.uid) && Long.parseLong(m.id) > c.num("since", 0)) {
                    User from = store.user(m.from);
                    Map<String, Object> sender = user(c, from);
                    sender.put("follow_flag", store.follows(c.user, from) ? 1 : 0);
                    data.add(map("id", m.id, "content", m.content, "type", m.type, "user", sender));
                }
            }
            return ok("data", data);
        }), "/v1/im/fetch");
        route(signedIn(c -> {
            store.noticesOf(c.user, "message").stream().filter(n -> c.get("chat_uid").equals(n.from)).forEach(n -> n.read = true);
            return ok();
        }), "/v1/im/read");
    }

    // ---- counters and reports ----

    private void reports() {
        route(c -> count(c, v -> v.view_num++), "/v1/ugc_play_video");
        route(c -> count(c, v -> v.share_num++), "/v1/ugc/share");
        route(c -> count(c, v -> v.download_num++), "/v1/ugc/download");
        route(c -> {
            store.record(c.path, c.params.toString());
            return ok();
        }, "/v1/ugc/show", "/v1/ugc/playcomplete");
        route(c -> {
            String code = Long.toString(store.shortUrls.size() + 1000L, 36);
            store.shortUrls.put(code, StandInServer.urlDecode(c.get("url")));
            return ok("data", map("shortUrl", c.base + "/s/" + code));
        }, "/v1/ugc/getshorturl");
    }

    private interface Counter {
        long add(Video v);
    }

    private Object count(StandInServer.Call c, Counter counter) {
        Video v = store.video(c.get("id"));
        if (v == null) return fail("no such video");
        counter.add(v);
        return ok();
    }
}
