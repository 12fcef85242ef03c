/*
 * Stand-in for the app's upload server and file hosts: the chunked upload protocol of the upload SDK
 * (com.lanreza.rainbow: getuploadtoken, getchunkinfo, uploadfilechunk, savefile, saverecord), the
 * files that uploads and profile changes leave (served under /files/), the media files shipped beside
 * this file (under /media/) and the MV template zips built from the data (under /mv/).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.Store.Hashtag;
import standin.server.Store.Template;
import standin.server.Store.Video;

class Uploads {
    /** One chunk of a file that an upload task sends, and the bytes received so far. */
    static class Chunk {
        long size;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String md5;
    }

    static class FileEntry {
        String name, md5;
        List<Chunk> chunks = new ArrayList<>();
    }

    static class Task {
        String token, uid, videoId;
        Map<String, FileEntry> files = new LinkedHashMap<>();
        boolean saved;
    }

    private final Store store;
    private final Map<String, Task> tasks = new HashMap<>();
    private final Map<String, Chunk> chunks = new HashMap<>();
    /** Files by their path under the server, such as "files/<task>/<name>". */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, byte[]> zips = new HashMap<>();

    Uploads(Store store) {
        this.store = store;
    }

    String keep(String name, byte[] bytes) {
        files.put("files/" + name, bytes);
        return "files/" + name;
    }

    byte[] file(String path) {
        return files.get(path);
    }

    static byte[] media(String name) throws IOException {
        if (name.contains("..")) return null;
        try (InputStream in = Uploads.class.getResourceAsStream("media/" + name)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    // ---- MV templates ----

    /**
     * The zip of a template: config.json with its settings and pictures, the media file that the
     * settings name, and a default picture for each slot.
     */
    byte[] templateZip(Template t) throws IOException {
        byte[] zip = zips.get(String.valueOf(t.id));
        if (zip != null) return zip;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            Map<String, Object> settings = Api.map("name", t.media, "width", t.width, "height", t.height,
                    "duration", t.duration, "startPosition", t.start_position);
            add(z, "config.json", Api.GSON.toJson(Api.map("settings", settings, "pictures", t.pictures))
                    .getBytes(StandardCharsets.UTF_8));
            add(z, t.media, media(t.media));
            for (Store.Picture picture : t.pictures) {
                add(z, picture.name, media("poster.png"));
            }
        }
        zips.put(String.valueOf(t.id), out.toByteArray());
        return out.toByteArray();
    }

    private static void add(ZipOutputStream z, String name, byte[] bytes) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(0);
        z.putNextEntry(e);
        z.write(bytes);
        z.closeEntry();
    }

    String templateMd5(Template t) throws Exception {
        return Api.md5(templateZip(t));
    }

    // ---- the upload protocol ----

    Object answer(StandInServer.Call c) throws Exception {
        switch (c.get("method")) {
            case "getuploadtoken":
                return c.user == null ? Api.fail("please sign in") : newTask(c);
            case "getchunkinfo": {
                Chunk ch = chunks.get(c.get("upload_file_token"));
                if (ch == null) return Api.map("status", "404", "msg", "no such chunk");
                if (ch.bytes.size() == 0) return Api.map("status", "0");
                return Api.ok("data", state(ch, c.get("chunk_md5")));
            }
            case "uploadfilechunk":
                return receive(c);
            case "savefile":
                return save(c);
            case "saverecord":
                return record(c);
            default:
                return Api.fail("unknown method");
        }
    }

    /**
     * Opens a task for the files that "detail" lists (Base64 JSON of name, chunk_num, filesize and
     * md5 each), cut into chunks as the SDK cuts them: equal parts, the last taking the rest.
     */
    private Object newTask(StandInServer.Call c) {
        Task task = new Task();
        task.token = "task" + store.newId();
        task.uid = c.user.uid;
        List<Object> detail = new ArrayList<>();
        String json = new String(Base64.getMimeDecoder().decode(c.get("detail")), StandardCharsets.UTF_8);
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            String name = e.getAsJsonObject().get("name").getAsString();
            int count = e.getAsJsonObject().get("chunk_num").getAsInt();
            long size = e.getAsJsonObject().get("filesize").getAsLong();
            if (count < 1) return Api.map("status", "410", "msg", "chunk_num must be 1 or more");
            if (size < 0) return Api.map("status", "412", "msg", "filesize must not be negative");
            FileEntry f = new FileEntry();
            f.name = name;
            f.md5 = e.getAsJsonObject().get("md5").getAsString();
            List<String> tokens = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Chunk ch = new Chunk();
                ch.size = i == count - 1 ? size - size / count * (count - 1) : size / count;
                String token = task.token + "-" + task.files.size() + "-" + i;
                chunks.put(token, ch);
                f.chunks.add(ch);
                tokens.add(token);
            }
            task.files.put(name, f);
            detail.add(Api.map("name", name, "upload_file_token", tokens));
        }
        tasks.put(task.token, task);
        return Api.ok("data", Api.map("task_token", task.token, "detail", detail));
    }

    private static Map<String, Object> state(Chunk ch, String clientMd5) throws Exception {
        boolean whole = ch.bytes.size() == ch.size;
        if (whole) ch.md5 = Api.md5(ch.bytes.toByteArray());
        return Api.map("have_upload_size", ch.bytes.size(), "check_md5", whole && ch.md5.equalsIgnoreCase(clientMd5) ? 1 : 0);
    }

    /**
     * Stores the "data" part at "offset": offset 0 starts the chunk over, any offset other than the
     * bytes held is answered with what is held, so that the client resumes there.
     */
    private Object receive(StandInServer.Call c) throws Exception {
        Chunk ch = chunks.get(c.get("upload_file_token"));
        byte[] data = c.files.get("data");
        if (ch == null) return Api.map("status", "404", "msg", "no such chunk");
        if (data == null) return Api.map("status", "422", "msg", "no data part");
        long offset = c.num("offset", 0);
        if (offset == 0) ch.bytes.reset();
        if (offset == ch.bytes.size()) {
            if (offset + data.length > ch.size) return Api.map("status", "423", "msg", "more bytes than the chunk holds");
            ch.bytes.write(data);
        }
        return Api.ok("data", state(ch, c.get("chunk_md5")));
    }

    /** Joins the chunks of each file of the task and checks each whole file against its MD5. */
    private Object save(StandInServer.Call c) throws Exception {
        Task task = tasks.get(c.get("task_token"));
        if (task == null) return Api.map("status", "403", "msg", "no such task");
        for (FileEntry f : task.files.values()) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (Chunk ch : f.chunks) {
                if (ch.bytes.size() != ch.size) return Api.map("status", "300", "msg", "a chunk of " + f.name + " is missing");
                ch.bytes.writeTo(whole);
            }
            if (!Api.md5(whole.toByteArray()).equalsIgnoreCase(f.md5)) {
                return Api.map("status", "302", "msg", f.name + " does not match its md5");
            }
            keep(task.token + "/" + f.name, whole.toByteArray());
        }
        task.saved = true;
        return Api.ok();
    }

    /**
     * Makes the saved upload a video of its uploader: "detail" (Base64 JSON) names the video and the
     * cover image among the task's files, "hashtag" its hashtags, new ones created, "private_status"
     * 1 keeps it to its uploader, "record_type" tells how it was made (5 an MV). Answers the video.
     */
    private Object record(StandInServer.Call c) throws Exception {
        Task task = tasks.get(c.get("task_token"));
        if (task == null || !task.saved) return Api.map("status", "300", "msg", "the files are not saved");
        if (c.user == null || !c.user.uid.equals(task.uid)) return Api.fail("please sign in");
        Video v = task.videoId == null ? null : store.video(task.videoId);
        if (v == null) {
            String json = new String(Base64.getMimeDecoder().decode(c.get("detail")), StandardCharsets.UTF_8);
            Map<?, ?> detail = Api.GSON.fromJson(json, Map.class);
            String cover = "files/" + task.token + "/" + detail.get("image");
            v = new Video();
            v.id = store.newId();
            v.title = c.get("title");
            v.uploader_uid = task.uid;
            v.media = "files/" + task.token + "/" + detail.get("video");
            v.poster = cover;
            int[] size = imageSize(files.get(cover));
            v.width = size[0];
            v.height = size[1];
            v.create_time = Store.now();
            v.private_status = c.num("private_status", 0);
            v.record_type = c.num("record_type", 0);
            for (String tag : c.get("hashtag").split("[\\s,#]+")) {
                if (tag.isEmpty()) continue;
                Hashtag h = store.hashtag(tag);
                if (h == null) {
                    h = new Hashtag();
                    h.id = "tag" + store.newId();
                    h.tag = tag;
                    h.brief = "";
                    h.creator = task.uid;
                    store.hashtags.add(h);
                }
                if (!v.hashtags.contains(h.id)) v.hashtags.add(h.id);
            }
            store.videos.add(v);
            task.videoId = v.id;
        }
        return v;
    }

    /** Width and height of a PNG or JPEG image; 0 for anything else. */
    static int[] imageSize(byte[] b) {
        if (b != null && b.length > 24 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new int[]{int32(b, 16), int32(b, 20)};
        }
        for (int i = 2; b != null && i + 9 < b.length && (b[i] & 0xFF) == 0xFF; ) {
            int marker = b[i + 1] & 0xFF, length = ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xC3) {
                return new int[]{((b[i + 7] & 0xFF) << 8) | (b[i + 8] & 0xFF), ((b[i + 5] & 0xFF) << 8) | (b[i + 6] & 0xFF)};
            }
            i += 2 + length;
        }
        return new int[]{0, 0};
    }

    private static int int32(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }
}
