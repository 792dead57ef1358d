/*
 * Stand-in for the app's API server (api.example, www.videoserver.example, www.videoapi.example,
 * update.example, video-api.example), which can't be had: a small working replacement on the JDK's
 * HttpServer + Gson, listening on 127.0.0.1 only. It answers every endpoint the app calls from the data
 * file it loads at start (stubs/server/data.json), computing each answer from that data and the
 * request; likes, comments and users are kept in memory (inside the JsonObject that data() returns).
 *
 * Start: java -cp <test-classes or compiled dir>:<gson-2.8.5.jar> stubserver.StubServer 8765 stubs/server/data.json
 * Tests: StubServer s = StubServer.start(0, Paths.get("stubs/server/data.json")); s.url(); ... s.stop();
 *
 * - Counts: zanCount = the data's zanCount + the uids in the item's "likedBy" (a like request toggles the
 *   uid, zanState = 1 when the request's uid is in it); commentCount = the video's comments in the data.
 * - Pictures: videoImage/headIcon/thumbnail point at this server, /img/<name>.png, a generated
 *   solid-colour PNG (a user's own headImage URL is passed through as it is).
 * - Files: every variant is served at http://<Host header>/files/<vid or hvideo id>/<name>.<ext>?t=<token>:
 *   `bytes` bytes of a deterministic pattern, with Content-Length, HEAD, and `Range: bytes=N-` (206).
 *   The token is "t" + a generation number; getVideoClarity, getVideoInfo and /hvideo/ issue the
 *   current one. expireUrls() starts a new generation: every URL issued before (or a wrong/missing
 *   token) is then refused with 403, so the app's expired-URL reload can be exercised.
 * - Variant "size": "mb" → megabytes, "0.19M", "bytes" → the plain byte count, "unknown" → "0M" for audio
 *   and "" for video (the app then asks the file itself for its length).
 * - getHomeNewData: direction 1 → the pageSize videos of the type with vid < vidIndex, descending;
 *   otherwise those with vid > vidIndex, ascending (a non-numeric vidIndex counts as above/below all).
 * - getVideoRecommend: the other videos of the same type, starting with the next older one (wrapping).
 * - setThrottle(ms) sleeps ms per 8 KB of a file, so a test can pause a download half way.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Every request goes through handle, which picks a route by path prefix: file downloads, generated
 * images, the API endpoints (routed by the path's last segment) and hvideo lookups. The api,
 * hvideo and expireUrls methods, and the lookup inside file, all lock on the server, so the shared
 * data tree and the URL generation change under one monitor while file bytes stream outside it.
 * Answers are new objects built by videoJson, commentJson and formats from the stored records. An
 * unknown route or endpoint name gives 404, and any exception thrown while answering becomes a 500
 * whose body is the exception's text.
 */
public final class StubServer {
    private static final String API = "/api.php/Index/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    private int generation = 1;
    private volatile int throttleMs;
    private volatile String versionStateCode = "0";

    private StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Loads the data file and listens on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port, Path dataFile) throws IOException {
        String json = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        return new StubServer(port, new JsonParser().parse(json).getAsJsonObject());
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("StubServer listening on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live data (videos, comments, users, version, ...): tests may read or change it. */
    public JsonObject data() {
        return data;
    }

    public synchronized void setVersionCode(String versionCode) {
        data.getAsJsonObject("version").addProperty("versionCode", versionCode);
    }

    /** The stateCode getVersion answers with ("0" by default). */
    public void setVersionStateCode(String stateCode) {
        versionStateCode = stateCode;
    }

    /** Refuses (403) every file URL issued so far; new answers carry a new token. */
    public synchronized void expireUrls() {
        generation++;
    }

    public void setThrottle(int msPer8K) {
        throttleMs = msPer8K;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? url() : "http://" + host;
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7), p.get("t"));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else {
                JsonObject answer = null;
                if (path.startsWith(API)) {
                    answer = api(path.substring(API.length()).replace("/", ""), p, base);
                } else if (path.equals("/hvideo/") || path.equals("/hvideo")) {
                    answer = hvideo(p.getOrDefault("a", ""), base);
                }
                if (answer == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Throwable e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject api(String name, Map<String, String> p, String base) {
        JsonObject r = new JsonObject();
        r.addProperty("stateCode", "0");
        r.addProperty("errorMsg", "");
        String uid = p.getOrDefault("uid", "");
        JsonArray list = new JsonArray();
        JsonObject video = find("videos", "vid", p.get("vid"));
        switch (name) {
            case "getIndxes":
                for (String type : videos().stream().map(v -> v.get("type").getAsString()).distinct().sorted().collect(Collectors.toList())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", type);
                    indexes(o, type);
                    list.add(o);
                }
                break;
            case "getHomeNewData": {
                String type = p.getOrDefault("type", "1");
                long index;
                boolean down = "1".equals(p.get("direction"));
                try {
                    index = Long.parseLong(p.get("vidIndex"));
                } catch (NumberFormatException e) {
                    index = down ? Long.MAX_VALUE : Long.MIN_VALUE;
                }
                final long at = index;
                List<JsonObject> vs = ofType(type).stream().filter(v -> down ? vid(v) < at : vid(v) > at)
                        .sorted(Comparator.comparingLong((JsonObject v) -> down ? -vid(v) : vid(v)))
                        .limit(intParam(p, "pageSize", 10)).collect(Collectors.toList());
                vs.forEach(v -> list.add(videoJson(v, uid, base)));
                indexes(r, type);
                break;
            }
            case "getVideoRecommend": {
                if (video == null) {
                    return fail(r, "unknown vid");
                }
                List<JsonObject> same = newestFirst(ofType(video.get("type").getAsString()));
                List<JsonObject> order = new ArrayList<>();
                same.stream().filter(v -> vid(v) < vid(video)).forEach(order::add);
                same.stream().filter(v -> vid(v) > vid(video)).forEach(order::add);
                order.stream().limit(6).forEach(v -> list.add(videoJson(v, uid, base)));
                break;
            }
            case "getSearch": {
                String k = p.getOrDefault("keywords", "").trim().toLowerCase(Locale.ROOT);
                List<JsonObject> hits = videos().stream().filter(v -> !k.isEmpty()
                        && v.get("title").getAsString().toLowerCase(Locale.ROOT).contains(k)).collect(Collectors.toList());
                page(newestFirst(hits), p).forEach(v -> list.add(videoJson(v, uid, base)));
                break;
            }
            case "getHotSearch":
                for (JsonElement k : data.getAsJsonArray("hotKeywords")) {
                    JsonObject o = new JsonObject();
                    o.add("hotSearchName", k);
                    list.add(o);
                }
                break;
            case "updateUserInfo": {
                JsonObject user = new JsonObject();
                user.addProperty("userName", p.getOrDefault("userName", ""));
                user.addProperty("headImage", p.getOrDefault("headImage", ""));
                data.getAsJsonObject("users").add(uid, user);
                break;
            }
            case "getVideoClarity": {
                JsonObject owner = video != null ? video : find("hvideos", "id", p.get("vid"));
                if (owner == null) {
                    return fail(r, "unknown vid");
                }
                list.addAll(formats(owner, base));
                break;
            }
            case "getVideoInfo": {
                if (video == null) {
                    return fail(r, "unknown vid");
                }
                JsonObject o = videoJson(video, uid, base);
                o.addProperty("videoUrl", fileUrl(base, video, video.getAsJsonArray("variants").get(0).getAsJsonObject()));
                r.add("data", o);
                return r;
            }
            case "insterVideoGoodNum":
                if (video == null) {
                    return fail(r, "unknown vid");
                }
                toggleLike(video, uid);
                r.add("data", videoJson(video, uid, base));
                return r;
            case "insterVideoCommentGoodNum": {
                JsonObject c = find("comments", "cid", p.get("cid"));
                if (c == null) {
                    return fail(r, "unknown cid");
                }
                toggleLike(c, uid);
                r.add("data", commentJson(c, uid, base));
                return r;
            }
            case "getVideoComment":
                page(comments(p.get("vid")), p).forEach(c -> list.add(commentJson(c, uid, base)));
                break;
            case "insterVideoComment": {
                if (video == null) {
                    return fail(r, "unknown vid");
                }
                JsonObject user = data.getAsJsonObject("users").getAsJsonObject(uid);
                long cid = data.getAsJsonArray("comments").size() == 0 ? 0 : all("comments").stream()
                        .mapToLong(c -> Long.parseLong(c.get("cid").getAsString())).max().getAsLong();
                JsonObject c = new JsonObject();
                c.addProperty("cid", String.valueOf(cid + 1));
                c.addProperty("vid", video.get("vid").getAsString());
                c.addProperty("userName", user == null || user.get("userName").getAsString().isEmpty() ? "Guest" : user.get("userName").getAsString());
                c.addProperty("headIcon", user == null || user.get("headImage").getAsString().isEmpty() ? "avatar" : user.get("headImage").getAsString());
                c.addProperty("commentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                c.addProperty("commentContent", p.getOrDefault("comment", ""));
                c.addProperty("zanCount", 0);
                data.getAsJsonArray("comments").add(c);
                list.add(commentJson(c, uid, base));
                break;
            }
            case "getVersion":
                r.addProperty("stateCode", versionStateCode);
                r.add("data", data.getAsJsonObject("version").deepCopy());
                return r;
            default:
                return null;
        }
        r.add("data", list);
        return r;
    }

    private synchronized JsonObject hvideo(String id, String base) {
        JsonObject r = new JsonObject();
        JsonObject h = find("hvideos", "id", id);
        if (h == null) {
            r.addProperty("status", 1);
            return r;
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        try {
            info.addProperty("title", URLEncoder.encode(h.get("title").getAsString(), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        info.addProperty("thumbnail", img(base, h.get("thumbnail").getAsString()));
        info.addProperty("duration", h.get("duration").getAsInt());
        info.add("formats", formats(h, base));
        r.addProperty("status", 0);
        r.add("info", info);
        return r;
    }

    private void file(HttpExchange ex, String rest, String token) throws IOException {
        String[] parts = rest.split("/");
        JsonObject variant = null;
        if (parts.length == 2) {
            synchronized (this) {
                JsonObject owner = find("videos", "vid", parts[0]);
                owner = owner != null ? owner : find("hvideos", "id", parts[0]);
                if (owner != null) {
                    for (JsonElement e : owner.getAsJsonArray("variants")) {
                        JsonObject v = e.getAsJsonObject();
                        if (parts[1].equals(v.get("name").getAsString() + "." + v.get("ext").getAsString())) {
                            variant = v;
                        }
                    }
                }
                if (variant != null && !token().equals(token)) {
                    send(ex, 403, "text/plain", "expired url".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        if (variant == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = variant.get("bytes").getAsLong();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
            if (from >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", "audio".equals(variant.get("format").getAsString()) ? "audio/mp4" : "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int code = partial ? 206 : 200;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length - from));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length - from);
        int seed = rest.hashCode();
        byte[] buf = new byte[8192];
        try (OutputStream out = ex.getResponseBody()) {
            for (long pos = from; pos < length; ) {
                int n = (int) Math.min(buf.length, length - pos);
                for (int i = 0; i < n; i++) {
                    long at = pos + i;
                    buf[i] = (byte) (seed + at * 31 + (at >> 8));
                }
                out.write(buf, 0, n);
                out.flush();
                pos += n;
                if (throttleMs > 0) {
                    Thread.sleep(throttleMs);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- data helpers ----

    private List<JsonObject> all(String key) {
        List<JsonObject> out = new ArrayList<>();
        data.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private List<JsonObject> videos() {
        return all("videos");
    }

    private JsonObject find(String key, String field, String value) {
        return value == null ? null : all(key).stream().filter(o -> value.equals(o.get(field).getAsString())).findFirst().orElse(null);
    }

    private static long vid(JsonObject v) {
        return Long.parseLong(v.get("vid").getAsString());
    }

    private List<JsonObject> ofType(String type) {
        return videos().stream().filter(v -> type.equals(v.get("type").getAsString())).collect(Collectors.toList());
    }

    private static List<JsonObject> newestFirst(List<JsonObject> vs) {
        vs.sort(Comparator.comparingLong((JsonObject v) -> -vid(v)));
        return vs;
    }

    private void indexes(JsonObject target, String type) {
        List<JsonObject> vs = newestFirst(ofType(type));
        if (!vs.isEmpty()) {
            target.addProperty("vidIndexMax", vs.get(0).get("vid").getAsString());
            target.addProperty("vidIndexMin", vs.get(vs.size() - 1).get("vid").getAsString());
        }
    }

    private List<JsonObject> comments(String vid) {
        return all("comments").stream().filter(c -> c.get("vid").getAsString().equals(vid))
                .sorted(Comparator.comparingLong((JsonObject c) -> -Long.parseLong(c.get("cid").getAsString())))
                .collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int size = Math.max(1, intParam(p, "pageSize", 10));
        int from = (Math.max(1, intParam(p, "page", 1)) - 1) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static JsonArray likedBy(JsonObject o) {
        if (!o.has("likedBy")) {
            o.add("likedBy", new JsonArray());
        }
        return o.getAsJsonArray("likedBy");
    }

    private static void toggleLike(JsonObject o, String uid) {
        JsonArray likes = likedBy(o);
        for (int i = 0; i < likes.size(); i++) {
            if (likes.get(i).getAsString().equals(uid)) {
                likes.remove(i);
                return;
            }
        }
        likes.add(uid);
    }

    private static String zanCount(JsonObject o) {
        return String.valueOf(o.get("zanCount").getAsLong() + likedBy(o).size());
    }

    private static int zanState(JsonObject o, String uid) {
        for (JsonElement e : likedBy(o)) {
            if (e.getAsString().equals(uid)) {
                return 1;
            }
        }
        return 0;
    }

    private JsonObject videoJson(JsonObject v, String uid, String base) {
        JsonObject o = new JsonObject();
        o.add("vid", v.get("vid"));
        o.add("video_id", v.get("vid"));
        o.add("title", v.get("title"));
        o.add("time", v.get("time"));
        o.add("play_num", v.get("play_num"));
        o.addProperty("videoImage", img(base, v.get("image").getAsString()));
        o.addProperty("zanCount", zanCount(v));
        o.addProperty("commentCount", String.valueOf(comments(v.get("vid").getAsString()).size()));
        o.addProperty("isHotDownload", v.get("isHotDownload").getAsInt());
        o.addProperty("zanState", zanState(v, uid));
        return o;
    }

    private JsonObject commentJson(JsonObject c, String uid, String base) {
        JsonObject o = new JsonObject();
        o.add("cid", c.get("cid"));
        o.add("userName", c.get("userName"));
        o.addProperty("headIcon", img(base, c.get("headIcon").getAsString()));
        o.add("commentTime", c.get("commentTime"));
        o.add("commentContent", c.get("commentContent"));
        o.addProperty("zanCount", zanCount(c));
        o.addProperty("zanState", zanState(c, uid));
        return o;
    }

    /** The owner's variants as YuVid: format, ext, clarity, w_h, size, videoUrl or audioUrl. */
    private JsonArray formats(JsonObject owner, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : owner.getAsJsonArray("variants")) {
            JsonObject v = e.getAsJsonObject();
            boolean audio = "audio".equals(v.get("format").getAsString());
            long bytes = v.get("bytes").getAsLong();
            String style = v.get("size").getAsString();
            JsonObject o = new JsonObject();
            o.add("format", v.get("format"));
            o.add("ext", v.get("ext"));
            o.add("clarity", v.get("clarity"));
            o.add("w_h", v.get("w_h"));
            o.addProperty("size", "bytes".equals(style) ? String.valueOf(bytes) : "unknown".equals(style)
                    ? (audio ? "0M" : "") : String.format(Locale.US, "%.2fM", bytes / 1048576.0));
            o.addProperty(audio ? "audioUrl" : "videoUrl", fileUrl(base, owner, v));
            out.add(o);
        }
        return out;
    }

    private String token() {
        return "t" + generation;
    }

    private String fileUrl(String base, JsonObject owner, JsonObject variant) {
        String id = owner.has("vid") ? owner.get("vid").getAsString() : owner.get("id").getAsString();
        return base + "/files/" + id + "/" + variant.get("name").getAsString() + "." + variant.get("ext").getAsString() + "?t=" + token();
    }

    private static String img(String base, String name) {
        return name.startsWith("http://") || name.startsWith("https://") ? name : base + "/img/" + name + ".png";
    }

    private static JsonObject fail(JsonObject r, String msg) {
        r.addProperty("stateCode", "1");
        r.addProperty("errorMsg", msg);
        return r;
    }

    // ---- HTTP helpers ----

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Query parameters, plus a form-encoded POST body's. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body, p);
            }
        }
        return p;
    }

    private static void parse(String query, Map<String, String> p) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x36 PNG of one colour derived from the name. */
    private static byte[] png(String name) throws IOException {
        int w = 64;
        int h = 36;
        int rgb = name.hashCode() & 0x7F7F7F | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }
}
