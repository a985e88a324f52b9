// A small working replacement of the servers the app talks to and that can't be had here: the
// YouTube Data API calls, the SoundCloud-style API with its HLS streams and popular searches, the
// DynamoDB scans, the Remote Config values and the link shortener. It listens on 127.0.0.1 only and
// computes each answer from the catalogue in stubs/catalogue/ (JSON files after a // comment line, read
// from the working directory, so start it from the project root).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves every route from one handler on loopback. Answers come from catalogue JSON whose {base}
 * marks are replaced by this server's address, so links in answers lead back here. Unlike the real
 * services, it checks no key, client id, token or request signature, and it answers only from
 * fixed data. Thumbnails and artwork are single-colour PNGs, and streams are silent MP3 segments.
 */
public class ReplacementServer {
    private static final File CATALOGUE = new File("stubs/catalogue");
    private static final int SEGMENT_MS = 10000;

    private final HttpServer http;
    private final String base;
    private final JsonObject soundcloud;
    private final JsonObject youtube;
    private final JsonObject tables;
    private final JsonObject remoteConfig;
    private final Map<String, String> shortLinks = new LinkedHashMap<>();

    /** Starts the server on 127.0.0.1 and the given port (0: any free port). */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port);
    }

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        soundcloud = read("soundcloud.json");
        youtube = read("youtube.json");
        tables = read("dynamodb.json");
        remoteConfig = read("remote-config.json");
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** Changes a Remote Config value the server answers, as the console would. */
    public synchronized void setRemoteConfig(String key, String value) {
        remoteConfig.addProperty(key, value);
    }

    /** Sets the system properties through which the app finds its servers to this one. */
    public void pointAppAtThis() {
        System.setProperty("remote.config.url", base + "/remote-config");
        System.setProperty("dynamic.links.url", base + "/links/");
        System.setProperty("dynamodb.endpoint", base);
        System.setProperty("youtube.api.url", base + "/youtube/v3/");
        System.setProperty("soundcloud.api.url", base + "/soundcloud/");
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private JsonObject read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(CATALOGUE, name).toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text.replace("{base}", base)).getAsJsonObject();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] p = path.substring(1).split("/");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod()) && ex.getRequestHeaders().containsKey("X-Amz-Target")) {
                dynamoDb(ex);
            } else if (path.equals("/remote-config")) {
                synchronized (this) {
                    json(ex, 200, remoteConfig);
                }
            } else if (p[0].equals("links")) {
                links(ex, p);
            } else if (p[0].equals("youtube") && p.length == 3) {
                youtube(ex, p[2], q);
            } else if (p[0].equals("soundcloud")) {
                soundcloud(ex, Arrays.copyOfRange(p, 1, p.length), q);
            } else if (path.equals("/media/silence.mp3")) {
                send(ex, 200, "audio/mpeg", silence(Integer.parseInt(q.get("ms"))));
            } else if (p[0].equals("images") && p.length == 3) {
                String[] size = p[1].split("x");
                send(ex, 200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1]), p[2].hashCode()));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            // Any thrown error, such as a missing ms on the silence route or a malformed page
            // token, becomes a 500 carrying the exception text. The real APIs answer bad requests
            // with structured JSON errors.
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- SoundCloud-style API (v2 shapes) ----

    private void soundcloud(HttpExchange ex, String[] p, Map<String, String> q) throws IOException {
        String route = String.join("/", p);
        List<JsonObject> list;
        if (route.equals("search/tracks")) {
            list = filter(soundcloud.getAsJsonArray("tracks"), t -> matches(q.get("q"), t.get("title"), t.get("genre"),
                    t.get("tag_list"), userOf(t).get("username")));
            list.replaceAll(this::track);
        } else if (route.equals("search/users")) {
            list = filter(soundcloud.getAsJsonArray("users"), u -> matches(q.get("q"), u.get("username"),
                    u.get("full_name"), new JsonPrimitive(String.join(" ", tags(u, false)))));
            list.replaceAll(this::user);
        } else if (route.equals("popular-searches")) {
            int page = Integer.parseInt(q.getOrDefault("page", "1"));
            List<String> terms = popularSearches();
            terms = terms.subList(Math.min(terms.size(), (page - 1) * 50), Math.min(terms.size(), page * 50));
            send(ex, 200, "text/plain; charset=utf-8", String.join("\n", terms).getBytes(StandardCharsets.UTF_8));
            return;
        } else if (p.length >= 2 && p[0].equals("tracks")) {
            JsonObject t = byId(soundcloud.getAsJsonArray("tracks"), p[1]);
            if (t == null) {
                notFound(ex);
            } else if (p.length == 2) {
                json(ex, 200, track(t));
            } else if (p.length == 3 && p[2].equals("stream.m3u8")) {
                send(ex, 200, "application/vnd.apple.mpegurl", hls(t.get("duration").getAsInt()));
            } else {
                notFound(ex);
            }
            return;
        } else if (p.length == 2 && p[0].equals("playlists") && byId(soundcloud.getAsJsonArray("playlists"), p[1]) != null) {
            json(ex, 200, playlist(byId(soundcloud.getAsJsonArray("playlists"), p[1])));
            return;
        } else if (p.length == 3 && p[0].equals("users") && byId(soundcloud.getAsJsonArray("users"), p[1]) != null) {
            JsonObject u = byId(soundcloud.getAsJsonArray("users"), p[1]);
            if (p[2].equals("related")) {
                Set<String> mine = tags(u, true);
                list = filter(soundcloud.getAsJsonArray("users"), o -> o != u && shared(mine, tags(o, true)) > 0);
                list.sort(Comparator.comparingInt(o -> -shared(mine, tags(o, true))));
                list.replaceAll(this::user);
            } else if (p[2].equals("albums") || p[2].equals("playlists_without_albums")) {
                boolean albums = p[2].equals("albums");
                list = filter(soundcloud.getAsJsonArray("playlists"),
                        l -> l.get("user_id").equals(u.get("id")) && l.get("is_album").getAsBoolean() == albums);
                list.replaceAll(this::playlist);
            } else {
                notFound(ex);
                return;
            }
        } else {
            notFound(ex);
            return;
        }
        // Pages carry only collection and total_results, with no next_href as in SoundCloud's v2
        // answers, so a client must step the offset itself. For example, offset=10&limit=10
        // returns items 10 to 19.
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
        JsonObject answer = new JsonObject();
        answer.add("collection", page(list, offset, limit));
        answer.addProperty("total_results", list.size());
        json(ex, 200, answer);
    }

    private JsonObject userOf(JsonObject track) {
        return byId(soundcloud.getAsJsonArray("users"), track.get("user_id").getAsString());
    }

    private List<JsonObject> tracksOf(JsonObject user) {
        return filter(soundcloud.getAsJsonArray("tracks"), t -> t.get("user_id").equals(user.get("id")));
    }

    /** The genres of a user's tracks, and their tags too when asked. */
    private Set<String> tags(JsonObject user, boolean withTags) {
        Set<String> tags = new HashSet<>();
        for (JsonObject t : tracksOf(user)) {
            tags.add(t.get("genre").getAsString().toLowerCase(Locale.ROOT));
            if (withTags) {
                tags.addAll(Arrays.asList(t.get("tag_list").getAsString().split(" ")));
            }
        }
        return tags;
    }

    private static int shared(Set<String> a, Set<String> b) {
        return (int) a.stream().filter(b::contains).count();
    }

    private JsonObject user(JsonObject u) {
        JsonObject o = u.deepCopy();
        String permalink = slug(u.get("username").getAsString());
        o.addProperty("kind", "user");
        o.addProperty("permalink", permalink);
        o.addProperty("permalink_url", "https://music.example/" + permalink);
        o.addProperty("avatar_url", base + "/images/100x100/user-" + u.get("id").getAsString() + ".png");
        o.addProperty("track_count", tracksOf(u).size());
        return o;
    }

    private JsonObject track(JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonObject user = user(userOf(t));
        String permalink = slug(t.get("title").getAsString());
        o.addProperty("kind", "track");
        o.addProperty("permalink", permalink);
        o.addProperty("permalink_url", user.get("permalink_url").getAsString() + "/" + permalink);
        o.addProperty("artwork_url", base + "/images/100x100/track-" + t.get("id").getAsString() + ".png");
        o.addProperty("streamable", true);
        o.add("user", user);
        return o;
    }

    private JsonObject playlist(JsonObject l) {
        JsonObject o = l.deepCopy();
        JsonObject user = user(byId(soundcloud.getAsJsonArray("users"), l.get("user_id").getAsString()));
        JsonArray tracks = new JsonArray();
        long duration = 0;
        for (JsonElement id : l.getAsJsonArray("tracks")) {
            JsonObject t = byId(soundcloud.getAsJsonArray("tracks"), id.getAsString());
            tracks.add(track(t));
            duration += t.get("duration").getAsLong();
        }
        o.addProperty("kind", "playlist");
        o.addProperty("set_type", l.get("is_album").getAsBoolean() ? "album" : "playlist");
        o.addProperty("permalink_url", user.get("permalink_url").getAsString() + "/sets/" + slug(l.get("title").getAsString()));
        o.addProperty("artwork_url", base + "/images/100x100/playlist-" + l.get("id").getAsString() + ".png");
        o.addProperty("track_count", tracks.size());
        o.addProperty("duration", duration);
        o.add("user", user);
        o.add("tracks", tracks);
        return o;
    }

    /** Artist names, genres and tags, the most played first. */
    private List<String> popularSearches() {
        Map<String, Long> plays = new HashMap<>();
        for (JsonElement e : soundcloud.getAsJsonArray("tracks")) {
            JsonObject t = e.getAsJsonObject();
            long count = t.get("playback_count").getAsLong();
            List<String> terms = new ArrayList<>(Arrays.asList(t.get("tag_list").getAsString().split(" ")));
            terms.add(userOf(t).get("username").getAsString());
            terms.add(t.get("genre").getAsString());
            for (String term : terms) {
                plays.merge(term.toLowerCase(Locale.ROOT), count, Long::sum);
            }
        }
        return plays.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    /** An HLS playlist of silent segments whose durations sum to the track's. */
    private byte[] hls(int durationMs) {
        // Each segment is at most 10 s of silence, and each links to /media/silence.mp3 with its
        // length. A 25000 ms track gives segments of 10, 10 and 5 s.
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_MS / 1000
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int start = 0; start < durationMs; start += SEGMENT_MS) {
            int ms = Math.min(SEGMENT_MS, durationMs - start);
            m3u8.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n%s/media/silence.mp3?ms=%d\n", ms / 1000.0, base, ms));
        }
        return m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** MPEG-1 Layer III frames of silence (32 kbit/s, 44.1 kHz, mono), at least ms long. */
    private static byte[] silence(int ms) {
        // Rounds up so the audio is never shorter than asked. For 5000 ms this gives ceil(191.4) =
        // 192 frames, or 19968 bytes, with only the first four bytes of each frame set.
        int frames = (int) Math.ceil(ms * 44.1 / 1152);
        byte[] out = new byte[frames * 104];
        for (int i = 0; i < out.length; i += 104) {
            out[i] = (byte) 0xFF;
            out[i + 1] = (byte) 0xFB;
            out[i + 2] = (byte) 0x10;
            out[i + 3] = (byte) 0xC0;
        }
        return out;
    }

    // ---- YouTube Data API v3 ----

    private void youtube(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        JsonArray videos = youtube.getAsJsonArray("videos");
        JsonObject answer = new JsonObject();
        JsonArray items = new JsonArray();
        if (method.equals("search")) {
            List<JsonObject> found;
            String relatedTo = q.get("relatedToVideoId");
            if (relatedTo != null) {
                JsonObject v = byId(videos, relatedTo);
                found = filter(videos, o -> v != null && o != v && related(v, o) > 0);
                found.sort(Comparator.comparingInt(o -> -related(v, o)));
            } else {
                found = filter(videos, v -> matches(q.get("q"), v.get("title"), v.get("channelTitle"), v.get("genre"), v.get("tags")));
            }
            // Page tokens are P followed by the offset, not opaque strings as on YouTube. With 12
            // matches and maxResults 5, the first page gives nextPageToken P5. Token P10 gives
            // prevPageToken P5 and no next token.
            String token = q.getOrDefault("pageToken", "");
            int offset = token.isEmpty() ? 0 : Integer.parseInt(token.substring(1));
            int max = Integer.parseInt(q.getOrDefault("maxResults", "5"));
            for (JsonElement e : page(found, offset, max)) {
                JsonObject v = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                JsonObject id = new JsonObject();
                id.addProperty("kind", "youtube#video");
                id.addProperty("videoId", v.get("id").getAsString());
                item.addProperty("kind", "youtube#searchResult");
                item.addProperty("etag", etag(v));
                item.add("id", id);
                item.add("snippet", snippet(v, false));
                items.add(item);
            }
            answer.addProperty("kind", "youtube#searchListResponse");
            answer.addProperty("etag", etag(items));
            if (offset + max < found.size()) {
                answer.addProperty("nextPageToken", "P" + (offset + max));
            }
            if (offset > 0) {
                answer.addProperty("prevPageToken", "P" + Math.max(0, offset - max));
            }
            answer.add("pageInfo", pageInfo(found.size(), max));
        } else if (method.equals("videos")) {
            List<String> parts = Arrays.asList(q.getOrDefault("part", "").split(","));
            for (String id : q.getOrDefault("id", "").split(",")) {
                JsonObject v = byId(videos, id);
                if (v == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#video");
                item.addProperty("etag", etag(v));
                item.addProperty("id", id);
                if (parts.contains("snippet")) {
                    item.add("snippet", snippet(v, true));
                }
                if (parts.contains("contentDetails")) {
                    // Apart from duration, content details are the same for every video, as are
                    // favoriteCount 0 and the snippet's categoryId 10. The real API reports each
                    // video's own values.
                    JsonObject details = new JsonObject();
                    details.addProperty("duration", v.get("duration").getAsString());
                    details.addProperty("dimension", "2d");
                    details.addProperty("definition", "hd");
                    details.addProperty("caption", "false");
                    details.addProperty("licensedContent", true);
                    details.addProperty("projection", "rectangular");
                    item.add("contentDetails", details);
                }
                if (parts.contains("statistics")) {
                    JsonObject stats = new JsonObject();
                    stats.addProperty("viewCount", v.get("viewCount").getAsString());
                    stats.addProperty("likeCount", v.get("likeCount").getAsString());
                    stats.addProperty("favoriteCount", "0");
                    stats.addProperty("commentCount", v.get("commentCount").getAsString());
                    item.add("statistics", stats);
                }
                items.add(item);
            }
            answer.addProperty("kind", "youtube#videoListResponse");
            answer.addProperty("etag", etag(items));
            answer.add("pageInfo", pageInfo(items.size(), items.size()));
        } else {
            notFound(ex);
            return;
        }
        answer.add("items", items);
        // Unlike YouTube's fields filter, only top-level keys are kept, and anything in
        // parentheses is dropped unread. So fields=items(id),nextPageToken keeps whole items and
        // nextPageToken, and removes kind, etag and pageInfo.
        if (q.containsKey("fields")) {
            Set<String> keep = new HashSet<>(Arrays.asList(q.get("fields").replaceAll("\\([^)]*\\)", "").split(",")));
            answer.keySet().removeIf(key -> !keep.contains(key));
        }
        json(ex, 200, answer);
    }

    /** How related two videos are: the same channel counts 2, the same genre and each shared tag 1. */
    private static int related(JsonObject a, JsonObject b) {
        int score = a.get("channelId").equals(b.get("channelId")) ? 2 : 0;
        score += a.get("genre").equals(b.get("genre")) ? 1 : 0;
        for (JsonElement tag : a.getAsJsonArray("tags")) {
            score += b.getAsJsonArray("tags").contains(tag) ? 1 : 0;
        }
        return score;
    }

    private JsonObject snippet(JsonObject v, boolean full) {
        JsonObject s = new JsonObject();
        String id = v.get("id").getAsString();
        for (String key : new String[]{"publishedAt", "channelId", "title", "description"}) {
            s.add(key, v.get(key));
        }
        JsonObject thumbnails = new JsonObject();
        int[][] sizes = {{120, 90}, {320, 180}, {480, 360}};
        String[] names = {"default", "medium", "high"};
        for (int i = 0; i < sizes.length; i++) {
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", base + "/images/" + sizes[i][0] + "x" + sizes[i][1] + "/video-" + id + ".png");
            thumbnail.addProperty("width", sizes[i][0]);
            thumbnail.addProperty("height", sizes[i][1]);
            thumbnails.add(names[i], thumbnail);
        }
        s.add("thumbnails", thumbnails);
        s.add("channelTitle", v.get("channelTitle"));
        if (full) {
            s.add("tags", v.get("tags"));
            s.addProperty("categoryId", "10");
        }
        s.addProperty("liveBroadcastContent", "none");
        return s;
    }

    private static JsonObject pageInfo(int total, int perPage) {
        JsonObject info = new JsonObject();
        info.addProperty("totalResults", total);
        info.addProperty("resultsPerPage", perPage);
        return info;
    }

    private static String etag(JsonElement e) {
        return Integer.toHexString(e.toString().hashCode());
    }

    // ---- DynamoDB (JSON protocol 1.0): Scan only ----

    private void dynamoDb(HttpExchange ex) throws IOException {
        // Only Scan is served, with no paging: Limit and ExclusiveStartKey are ignored and no
        // LastEvaluatedKey comes back, so any scan ends in one answer.
        JsonObject request = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        int code = 400;
        JsonArray table = request.has("TableName") ? tables.getAsJsonArray(request.get("TableName").getAsString()) : null;
        if (!ex.getRequestHeaders().getFirst("X-Amz-Target").endsWith(".Scan")) {
            answer.addProperty("__type", "com.amazon.coral.service#UnknownOperationException");
        } else if (table == null) {
            answer.addProperty("__type", "com.amazonaws.dynamodb.v20120810#ResourceNotFoundException");
            answer.addProperty("message", "Requested resource not found");
        } else {
            code = 200;
            int total = request.has("TotalSegments") ? request.get("TotalSegments").getAsInt() : 1;
            int segment = request.has("Segment") ? request.get("Segment").getAsInt() : 0;
            String filter = request.has("FilterExpression") ? request.get("FilterExpression").getAsString() : null;
            JsonObject values = request.getAsJsonObject("ExpressionAttributeValues");
            JsonArray items = new JsonArray();
            int scanned = 0;
            // Rows are split between segments by position rather than by hash. With 5 rows and
            // TotalSegments 2, segment 0 scans rows 0, 2 and 4, and ScannedCount is 3.
            for (int i = segment; i < table.size(); i += total, scanned++) {
                JsonObject item = new JsonObject();
                for (Map.Entry<String, JsonElement> e : table.get(i).getAsJsonObject().entrySet()) {
                    JsonObject typed = new JsonObject();
                    // Catalogue numbers become N and every other value becomes S, so a boolean
                    // reads as the string true, where DynamoDB has a BOOL type. A nested object or
                    // array throws here.
                    typed.addProperty(e.getValue().getAsJsonPrimitive().isNumber() ? "N" : "S", e.getValue().getAsString());
                    item.add(e.getKey(), typed);
                }
                // Reads the filter only as name = :value pairs joined by AND, each compared whole
                // with its typed value. A #name placeholder never matches, and OR, other
                // comparisons and functions are not understood, unlike DynamoDB.
                if (filter == null || Arrays.stream(filter.trim().split("(?i)\\s+AND\\s+")).allMatch(condition -> {
                    String[] sides = condition.split("=");
                    return item.has(sides[0].trim()) && item.get(sides[0].trim()).equals(values.get(sides[1].trim()));
                })) {
                    items.add(item);
                }
            }
            answer.add("Items", items);
            answer.addProperty("Count", items.size());
            answer.addProperty("ScannedCount", scanned);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(body);
        ex.getResponseHeaders().set("x-amz-crc32", String.valueOf(crc.getValue()));
        ex.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        send(ex, code, "application/x-amz-json-1.0", body);
    }

    // ---- Link shortener ----

    private void links(HttpExchange ex, String[] p) throws IOException {
        // Accepts only longDynamicLink and answers only shortLink, without the previewLink the
        // Firebase API also returns.
        if (p.length == 2 && p[1].equals("shortLinks") && "POST".equals(ex.getRequestMethod())) {
            JsonObject request = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!request.has("longDynamicLink")) {
                send(ex, 400, "text/plain", "longDynamicLink is missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String longLink = request.get("longDynamicLink").getAsString();
            String code;
            synchronized (shortLinks) {
                code = shortLinks.entrySet().stream().filter(e -> e.getValue().equals(longLink))
                        .map(Map.Entry::getKey).findFirst().orElse(null);
                if (code == null) {
                    // Codes are counted in base 36, so the first new link gets 1000 and the next
                    // 1001. A long link that was already shortened gets its old code back.
                    code = Integer.toString(46656 + shortLinks.size(), 36);
                    shortLinks.put(code, longLink);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("shortLink", base + "/links/" + code);
            json(ex, 200, answer);
        } else {
            String longLink;
            synchronized (shortLinks) {
                longLink = p.length == 2 ? shortLinks.get(p[1]) : null;
            }
            if (longLink == null) {
                notFound(ex);
            } else {
                ex.getResponseHeaders().set("Location", longLink);
                send(ex, 302, "text/plain", new byte[0]);
            }
        }
    }

    // ---- Helpers ----

    private static List<JsonObject> filter(JsonArray array, Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            if (keep.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject byId(JsonArray array, String id) {
        List<JsonObject> found = filter(array, o -> o.get("id").getAsString().equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonArray page(List<JsonObject> list, int offset, int limit) {
        JsonArray page = new JsonArray();
        list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size())).forEach(page::add);
        return page;
    }

    /** True when every word of the query is in one of the fields, ignoring case; an empty query matches all. */
    private static boolean matches(String query, JsonElement... fields) {
        String text = Arrays.toString(fields).toLowerCase(Locale.ROOT);
        return query == null || Arrays.stream(query.toLowerCase(Locale.ROOT).trim().split("\\s+")).allMatch(text::contains);
    }

    private static String slug(String title) {
        return title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    /** A plain PNG of one colour picked from the seed. */
    private static byte[] png(int width, int height, int seed) throws IOException {
        int[] palette = {0xE91E63, 0x3F51B5, 0x009688, 0xFF9800, 0x9C27B0, 0x2196F3, 0x4CAF50, 0x795548};
        int rgb = palette[Math.floorMod(seed, palette.length)];
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(8).putInt(data.length).put(name).array());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }
}
