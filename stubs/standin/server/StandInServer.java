/*
 * Stand-in for the app's own servers, which can't be had: one small HTTP server on a loopback port
 * that answers for every host the app names (API, gateway, log, event, upload, feedback, report and
 * network probe hosts). The app reaches it through one setting, the system property "vmlite.server"
 * (read by com.uc.vmlite.network.ApiUrls.resolveHost). Its data comes from data.json and media/ beside this
 * file; what a run posts is kept in memory until stop().
 *
 * Start it with main (the port as argument, 8080 when none), or from a test with start() and stop().
 * It starts and stops the push server's stand-in (PushServer) with it, and names it in the config.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StandInServer {
    /** One request: its path, its parameters (query, form or multipart), the files it sends, the caller. */
    static class Call {
        String method, path, base, range;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Store.User user;
        /** The page after the one answered, 0 when it was the last; set by Api.page. */
        int next;

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int otherwise) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    /** An answer: status, content type, headers and body. */
    static class Reply {
        int code;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", Api.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int code, String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content='width=device-width'>"
                    + "<title>" + escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
            return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Reply redirect(String location) {
            Reply r = new Reply(302, null, null);
            r.headers.put("Location", location);
            return r;
        }

        /** A file, or the part of it that a "Range: bytes=a-b" header asks for. */
        static Reply file(byte[] bytes, String name, String range) {
            if (bytes == null) return html(404, "Not found", "");
            Reply r = new Reply(200, type(name), bytes);
            r.headers.put("Accept-Ranges", "bytes");
            if (range == null || !range.startsWith("bytes=")) return r;
            String[] ends = range.substring(6).split(",")[0].trim().split("-", -1);
            long total = bytes.length, start, end;
            try {
                start = ends[0].isEmpty() ? Math.max(0, total - Long.parseLong(ends[1])) : Long.parseLong(ends[0]);
                end = ends[0].isEmpty() || ends[1].isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(ends[1]));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                return r;
            }
            if (start > end) {
                Reply none = new Reply(416, null, null);
                none.headers.put("Content-Range", "bytes */" + total);
                return none;
            }
            r.code = 206;
            r.body = Arrays.copyOfRange(bytes, (int) start, (int) end + 1);
            r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
            return r;
        }

        private static String type(String name) {
            String n = name.toLowerCase();
            if (n.endsWith(".mp4")) return "video/mp4";
            if (n.endsWith(".png")) return "image/png";
            if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
            if (n.endsWith(".webp")) return "image/webp";
            if (n.endsWith(".zip")) return "application/zip";
            return "application/octet-stream";
        }

        void send(HttpExchange ex) throws IOException {
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            boolean empty = body == null || body.length == 0 || code == 204 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(code, empty ? -1 : body.length);
            if (!empty) ex.getResponseBody().write(body);
        }
    }

    private static StandInServer running;
    private static boolean verbose;

    private final HttpServer http;
    private final Store store;
    private final Uploads uploads;
    private final Api api;
    private final PushServer push;

    private StandInServer(int port) throws IOException {
        try (Reader data = new InputStreamReader(StandInServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            store = Api.GSON.fromJson(data, Store.class);
        }
        store.index();
        push = store.push = new PushServer(store);
        store.config.getAsJsonObject("push_tcp").addProperty("push_server", push.address());
        uploads = new Uploads(store);
        api = new Api(store, uploads);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server on a free loopback port, unless it runs already, and returns its address. */
    public static String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        if (running == null) {
            running = new StandInServer(port);
        }
        return url();
    }

    /** Stops the server; the next start begins again from the data file. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            // The JDK's server closes its connections, then lets its dispatcher end: one that it
            // accepted in that instant stays open and unread, and the request on it waits for its
            // answer until the client's read timeout. Stopping again closes it.
            running.http.stop(0);
            running.push.stop();
            running = null;
        }
    }

    /** The address of the running server, such as http://127.0.0.1:8080, or null. */
    public static synchronized String url() {
        return running == null ? null : "http://127.0.0.1:" + running.http.getAddress().getPort();
    }

    /**
     * Sends the user's connected apps a push message over the push server's connection, with the body
     * (none when null). Completes with the first app's result, or with null when none answers.
     */
    public static synchronized CompletableFuture<String> push(String uid, Object body) {
        synchronized (running.store) {
            return running.push.send(uid, body);
        }
    }

    public static void main(String[] args) throws IOException {
        verbose = true;
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + url + " (run the app with -Dvmlite.server=" + url + ")");
        System.out.println("Push server at " + running.push.address() + " (the remote config names it)");
    }

    private void serve(HttpExchange ex) {
        try {
            Call c = read(ex);
            Reply reply;
            try {
                reply = answer(c);
            } catch (Exception e) {
                if (verbose) e.printStackTrace();
                reply = Reply.html(500, "Server error", escape(String.valueOf(e)));
            }
            if (verbose) System.out.println(c.method + " " + c.path + " " + c.params.get("method") + " -> " + reply.code);
            reply.send(ex);
        } catch (IOException e) {
            if (verbose) e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Reply answer(Call c) throws Exception {
        Api.Route route = api.routes.get(c.path);
        if (route != null) {
            Object answer;
            synchronized (store) {
                c.user = store.caller(c.get("uid"), c.get("ticket"));
                if (c.user != null && !c.get("clientid").isEmpty()) store.devices.put(c.get("clientid"), c.user.uid);
                answer = route.answer(c);
            }
            return Reply.json(answer);
        }
        String p = c.path.substring(1);
        if (p.equals("generate_204")) {
            return new Reply(204, null, null);
        }
        if (p.startsWith("media/")) {
            return Reply.file(Uploads.media(p.substring(6)), p, c.range);
        }
        synchronized (store) {
            if (p.startsWith("files/")) {
                return Reply.file(uploads.file(p), p, c.range);
            }
            if (p.startsWith("mv/") && p.endsWith(".zip")) {
                Store.Template t = store.template(p.substring(3, p.length() - 4));
                return Reply.file(t == null ? null : uploads.templateZip(t), p, c.range);
            }
            if (p.startsWith("s/") && store.shortUrls.containsKey(p.substring(2))) {
                return Reply.redirect(store.shortUrls.get(p.substring(2)));
            }
            if (p.startsWith("v/") && store.video(p.substring(2)) != null) {
                return Reply.redirect(c.base + "/video/" + p.substring(2) + ".mp4");
            }
            if (p.startsWith("video/") && p.endsWith(".mp4")) {
                // The bytes of a video: a media file of the data, or the file that its upload left.
                Store.Video v = store.video(p.substring(6, p.length() - 4));
                byte[] bytes = v == null ? null : v.media.startsWith("media/") ? Uploads.media(v.media.substring(6)) : uploads.file(v.media);
                return Reply.file(bytes, p, c.range);
            }
            if (p.startsWith("page/")) {
                return page(c, p.substring(5));
            }
            if (p.equals("feedback-lite") || p.equals("report-lite") || p.equals("report")) {
                return form(c, p.startsWith("report"));
            }
        }
        return Reply.html(404, "Not found", "");
    }

    /** The page of a hashtag ("hashtag-<id>") or of a web item of the data. */
    private Reply page(Call c, String id) {
        Store.Hashtag h = id.startsWith("hashtag-") ? store.hashtag(id.substring(8)) : null;
        if (h != null) {
            StringBuilder list = new StringBuilder("<p>" + escape(h.brief) + "</p><ul>");
            for (Store.Video v : store.videosOf(h)) {
                list.append("<li><a href='").append(c.base).append("/v/").append(v.id).append("'>")
                        .append(escape(v.title)).append("</a></li>");
            }
            return Reply.html(200, "#" + h.tag, list + "</ul>");
        }
        for (JsonElement e : store.webviews) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("id").getAsString().equals(id)) {
                return Reply.html(200, w.get("title").getAsString(), "<p>" + escape(w.get("text").getAsString()) + "</p>");
            }
        }
        return Reply.html(404, "Not found", "");
    }

    /** The feedback and video report pages: a form, and the record of what it sends. */
    private Reply form(Call c, boolean report) {
        String what = report ? "report" : "feedback";
        if ("POST".equals(c.method)) {
            store.record(what, c.params.toString());
            return Reply.html(200, "Thank you", "<p>Your " + what + " is received.</p>");
        }
        StringBuilder fields = new StringBuilder();
        if (report) {
            for (String reason : store.report_reasons) {
                fields.append("<p><label><input type=radio name=reason value='").append(escape(reason)).append("'> ")
                        .append(escape(reason)).append("</label></p>");
            }
        }
        fields.append("<p><textarea name=content rows=6 cols=32></textarea></p>");
        return Reply.html(200, report ? "Report this video" : "Feedback",
                "<form method=post action=''>" + fields + "<p><button type=submit>Send</button></p></form>");
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;").replace("\"", "&quot;");
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---- reading a request ----

    private static Call read(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.method = ex.getRequestMethod();
        c.path = ex.getRequestURI().getPath();
        c.range = ex.getRequestHeaders().getFirst("Range");
        String host = ex.getRequestHeaders().getFirst("Host");
        c.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        form(ex.getRequestURI().getRawQuery(), c.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), c);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), c.params);
        }
        return c;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
        }
    }

    /** The parts of a multipart body: a part with a filename goes to files, the others to params. */
    private static void multipart(byte[] body, String boundary, Call c) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attribute(head, "name"), file = attribute(head, "filename");
                if (file != null) {
                    c.files.put(name, content);
                } else if (name != null) {
                    c.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
