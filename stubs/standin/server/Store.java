/*
 * Stand-in for the app's own servers: the data they hold. Users, videos, hashtags, comments,
 * notices, MV templates, places and the remote config come from data.json beside this file; what a
 * run posts (comments, likes, follows, blocks, profile changes, uploaded videos, reports) is kept in
 * memory, so that later answers show it.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class Store {
    static class User {
        String uid, ticket, nickname, avatar, gender, biography, birthday, identity_type;
        String open_id, robot_account, hometown_id, talent_url;
        int allow_comment_user;
    }

    static class Video {
        String id, title, uploader_uid, media, poster;
        int width, height, private_status, record_type;
        long create_time, view_num, share_num, download_num;
        List<String> hashtags = new ArrayList<>();
    }

    static class Hashtag {
        String id, tag, brief, color, language, creator;
    }

    static class Comment {
        String cid, vid, uid, body, ref;
        long tm;
    }

    static class Notice {
        String uid, from, vid, title, desc;
        /** The comment that a comment notice tells of. */
        String cid;
        @SerializedName("class")
        String kind;
        int mtype;
        long seq, ctime;
        boolean read, pushed, pulled;
    }

    /** A chat message from one account to another; ids grow with each one. */
    static class ChatMessage {
        String id, from, to, content;
        int type;
    }

    /** A push for every client: a trumpet (bizType 9, 10, 66) or a permanent push (99, 991), shown until its payload's showEnd. */
    static class Push {
        /** landing: the app's deep link that a tap opens, none when empty. */
        String bizId, title, desc, landing = "";
        int bizType;
        long ctime;
        JsonObject payload;
    }

    static class Template {
        int id;
        String name, show_name, media;
        int width, height, duration, start_position;
        List<Picture> pictures = new ArrayList<>();
    }

    static class Picture {
        String name;
        int width, height;
    }

    // Read from data.json.
    List<User> users = new ArrayList<>();
    List<Video> videos = new ArrayList<>();
    List<Hashtag> hashtags = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Push> pushes = new ArrayList<>();
    List<Template> templates = new ArrayList<>();
    List<List<String>> follows = new ArrayList<>(), likes = new ArrayList<>(), blocks = new ArrayList<>();
    Map<String, List<Map<String, String>>> countries = new LinkedHashMap<>();
    Map<String, Map<String, List<Map<String, String>>>> provinces = new LinkedHashMap<>();
    JsonObject config = new JsonObject(), scripts = new JsonObject(), operation_icons = new JsonObject();
    JsonArray operations = new JsonArray(), webviews = new JsonArray();
    List<String> report_reasons = new ArrayList<>();
    /** The newest version's package, a file of media/, and its store page. */
    Map<String, String> update = new LinkedHashMap<>();
    long config_time;

    // Kept by the run: "a>b" pairs, reports and other records.
    transient Set<String> following = new HashSet<>(), liked = new HashSet<>(), blocked = new HashSet<>();
    transient Set<String> notInterested = new HashSet<>(), clients = new HashSet<>();
    transient Map<String, String> shortUrls = new HashMap<>(), pushTokens = new HashMap<>();
    transient Map<String, Long> followFeedSeen = new HashMap<>();
    transient Map<String, List<String>> records = new HashMap<>();
    /** Each app's client id, and the user that its requests carried last. */
    transient Map<String, String> devices = new HashMap<>();
    transient PushServer push;
    transient List<ChatMessage> chatMessages = new ArrayList<>();
    /** The pushes of the data that each client pulled, as "clientid path bizId". */
    transient Set<String> pulledPushes = new HashSet<>();
    transient long lastId = 100000;

    /** Turns the pair lists of the data file into sets, and starts new ids above the file's. */
    void index() {
        for (List<String> p : follows) following.add(p.get(0) + ">" + p.get(1));
        for (List<String> p : likes) liked.add(p.get(0) + ">" + p.get(1));
        for (List<String> p : blocks) blocked.add(p.get(0) + ">" + p.get(1));
        List<String> ids = new ArrayList<>();
        users.forEach(u -> ids.add(u.uid));
        videos.forEach(v -> ids.add(v.id));
        comments.forEach(c -> ids.add(c.cid));
        for (String id : ids) {
            lastId = Math.max(lastId, Long.parseLong(id));
        }
        for (Notice n : notices) lastId = Math.max(lastId, n.seq);
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    void record(String kind, String line) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(line);
    }

    // ---- users ----

    User user(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) return u;
        }
        return null;
    }

    /** The caller, known by the uid and ticket that every request carries; null for a guest of no account. */
    User caller(String uid, String ticket) {
        User u = user(uid);
        return u != null && u.ticket != null && u.ticket.equals(ticket) ? u : null;
    }

    User newUser(String nickname, String identityType) {
        User u = new User();
        u.uid = newId();
        u.ticket = Long.toHexString(Double.doubleToLongBits(Math.random())) + u.uid;
        u.nickname = nickname;
        u.identity_type = identityType;
        users.add(u);
        return u;
    }

    boolean follows(User a, User b) {
        return a != null && b != null && following.contains(a.uid + ">" + b.uid);
    }

    boolean blockedEither(User a, User b) {
        return a != null && b != null
                && (blocked.contains(a.uid + ">" + b.uid) || blocked.contains(b.uid + ">" + a.uid));
    }

    List<User> related(Set<String> pairs, String uid, boolean outgoing) {
        List<User> list = new ArrayList<>();
        for (String p : pairs) {
            String[] ab = p.split(">");
            User other = outgoing ? (ab[0].equals(uid) ? user(ab[1]) : null) : (ab[1].equals(uid) ? user(ab[0]) : null);
            if (other != null) list.add(other);
        }
        list.sort(Comparator.comparing(u -> u.nickname));
        return list;
    }

    int count(Set<String> pairs, String id, boolean asFirst) {
        int n = 0;
        for (String p : pairs) {
            if (asFirst ? p.startsWith(id + ">") : p.endsWith(">" + id)) n++;
        }
        return n;
    }

    List<User> searchUsers(String query) {
        String q = query.toLowerCase(Locale.ROOT);
        return users.stream().filter(u -> u.nickname != null && u.nickname.toLowerCase(Locale.ROOT).contains(q))
                .collect(Collectors.toList());
    }

    /** The city, province and country of a city id, as the hometown object of a user. */
    Map<String, Object> hometown(String cityId) {
        if (cityId == null) return null;
        for (Map.Entry<String, Map<String, List<Map<String, String>>>> country : provinces.entrySet()) {
            for (Map.Entry<String, List<Map<String, String>>> province : country.getValue().entrySet()) {
                for (Map<String, String> city : province.getValue()) {
                    if (cityId.equals(city.get("id"))) {
                        Map<String, Object> h = new LinkedHashMap<>();
                        h.put("country", countryOf(country.getKey()));
                        h.put("province", Api.map("id", province.getKey(), "name", province.getKey()));
                        h.put("city", city);
                        return h;
                    }
                }
            }
        }
        return null;
    }

    private Map<String, String> countryOf(String id) {
        for (List<Map<String, String>> group : countries.values()) {
            for (Map<String, String> c : group) {
                if (id.equals(c.get("id"))) return c;
            }
        }
        return null;
    }

    // ---- videos ----

    Video video(String id) {
        for (Video v : videos) {
            if (v.id.equals(id)) return v;
        }
        return null;
    }

    /**
     * Every video that the viewer may see, newest first: none of a blocked user, none marked not
     * interested, and a private one only for its uploader.
     */
    List<Video> visible(User viewer) {
        return videos.stream()
                .filter(v -> v.private_status == 0 || viewer != null && viewer.uid.equals(v.uploader_uid))
                .filter(v -> !blockedEither(viewer, user(v.uploader_uid)))
                .filter(v -> viewer == null || !notInterested.contains(viewer.uid + ">" + v.id))
                // newest first; of two made in the same second, the one added later
                .sorted(Comparator.comparingLong((Video v) -> v.create_time).thenComparingInt(videos::indexOf).reversed())
                .collect(Collectors.toList());
    }

    List<Video> withHashtag(User viewer, String idOrTag) {
        Hashtag h = hashtag(idOrTag);
        String id = h == null ? idOrTag : h.id;
        return visible(viewer).stream().filter(v -> v.hashtags.contains(id)).collect(Collectors.toList());
    }

    List<Video> searchVideos(User viewer, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        return visible(viewer).stream().filter(v -> v.title.toLowerCase(Locale.ROOT).contains(q)
                || v.hashtags.stream().map(this::hashtag).anyMatch(h -> h != null && h.tag.toLowerCase(Locale.ROOT).contains(q)))
                .collect(Collectors.toList());
    }

    int likeCount(Video v) {
        return count(liked, v.id, false);
    }

    int commentCount(Video v) {
        return (int) comments.stream().filter(c -> c.vid.equals(v.id)).count();
    }

    // ---- hashtags ----

    Hashtag hashtag(String idOrTag) {
        String tag = idOrTag.startsWith("#") ? idOrTag.substring(1) : idOrTag;
        for (Hashtag h : hashtags) {
            if (h.id.equals(idOrTag) || h.tag.equalsIgnoreCase(tag)) return h;
        }
        return null;
    }

    List<Video> videosOf(Hashtag h) {
        return videos.stream().filter(v -> v.hashtags.contains(h.id)).collect(Collectors.toList());
    }

    List<Hashtag> searchHashtags(String query) {
        String q = (query.startsWith("#") ? query.substring(1) : query).toLowerCase(Locale.ROOT);
        return hashtags.stream().filter(h -> h.tag.toLowerCase(Locale.ROOT).contains(q)).collect(Collectors.toList());
    }

    /** Hashtags by the number of their videos, the most used first. */
    List<Hashtag> trending() {
        return hashtags.stream().sorted(Comparator.comparingInt((Hashtag h) -> videosOf(h).size()).reversed())
                .collect(Collectors.toList());
    }

    // ---- comments ----

    Comment comment(String cid) {
        for (Comment c : comments) {
            if (c.cid.equals(cid)) return c;
        }
        return null;
    }

    /** The top comment that a comment answers, or the comment itself. */
    Comment root(Comment c) {
        while (c.ref != null && comment(c.ref) != null) {
            c = comment(c.ref);
        }
        return c;
    }

    /** A video's top comments, newest first. */
    List<Comment> roots(String vid) {
        return comments.stream().filter(c -> c.vid.equals(vid) && (c.ref == null || comment(c.ref) == null))
                .sorted(Comparator.comparingLong((Comment c) -> c.tm).reversed().thenComparing(c -> -Long.parseLong(c.cid)))
                .collect(Collectors.toList());
    }

    /** The answers under a top comment, oldest first. */
    List<Comment> replies(Comment root) {
        return comments.stream().filter(c -> c != root && c.ref != null && root(c) == root)
                .sorted(Comparator.comparingLong((Comment c) -> c.tm).thenComparing(c -> Long.parseLong(c.cid)))
                .collect(Collectors.toList());
    }

    /** Removes a comment and the answers under it. */
    void deleteComment(Comment c) {
        List<Comment> gone = new ArrayList<>();
        gone.add(c);
        for (Comment other : comments) {
            if (other != c && root(other) == c) gone.add(other);
        }
        comments.removeAll(gone);
    }

    /**
     * Whether the viewer may comment on the uploader's videos: never across a block, and otherwise
     * as the uploader's setting says (0 everyone, 1 those the uploader follows, 2 the uploader's
     * followers).
     */
    boolean mayComment(User viewer, User uploader) {
        if (viewer == null || uploader == null || viewer == uploader) return viewer != null;
        if (blockedEither(viewer, uploader)) return false;
        switch (uploader.allow_comment_user) {
            case 1:
                return follows(uploader, viewer);
            case 2:
                return follows(viewer, uploader);
            default:
                return true;
        }
    }

    // ---- notices ----

    /** A notice for the user, of one of the classes like, comment, follow and official. */
    Notice notify(User to, User from, String kind, int mtype, Video video, String title, String desc) {
        if (to == null || to == from) return null;
        Notice n = new Notice();
        n.uid = to.uid;
        n.from = from == null ? null : from.uid;
        n.kind = kind;
        n.mtype = mtype;
        n.vid = video == null ? null : video.id;
        n.title = title;
        n.desc = desc;
        n.seq = Long.parseLong(newId());
        n.ctime = now();
        notices.add(n);
        push.send(to.uid, Api.map("class", kind, "mtype", mtype, "seq", String.valueOf(n.seq)));
        return n;
    }

    /** The user's notices, newest first; kind null for all classes. */
    List<Notice> noticesOf(User u, String kind) {
        return notices.stream().filter(n -> n.uid.equals(u.uid) && (kind == null || kind.equals(n.kind)))
                .sorted(Comparator.comparingLong((Notice n) -> n.seq).reversed())
                .collect(Collectors.toList());
    }

    // ---- templates ----

    Template template(String id) {
        for (Template t : templates) {
            if (String.valueOf(t.id).equals(id)) return t;
        }
        return null;
    }
}
