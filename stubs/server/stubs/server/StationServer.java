// Stand-in for the station's API platform (https://api.platform.example) and the hosts its config points at:
// a small HTTP server on the JDK, bound to 127.0.0.1, serving the data files of stubs/server-data/station
// (on the class path as /station/...) with {{BASE}} replaced by its own base URL, so every URL in them leads back here.
//
//   /radio/config?id=ID               station config (Localization.getRadioUrl)
//   /radio/waskey                     WAS key (Localization.getWasKeyUrl)
//   /radio/maxmind                    MaxMind record keyed by the caller's address (Localization.getMaxMindUrl); none: an empty result
//   /radio/songinfo?artist=&title=&key=  song info for that song (Localization.buildSongInfoUrl)
//   /radio/metadata/CHANNEL           metadata provider: the song now on /stream/live/CHANNEL.mp3
//   /feeds/NAME.json                  the data file NAME.json (banners, charts, news, planning, podcasts...)
//   /pages/ANY                        a small HTML page
//   /images/ANY                       a small PNG
//   /stream/live/CHANNEL.mp3          endless live MP3 stream paced in real time (128 kbps) after a burst, with ICY
//                                     metadata when asked for (Icy-MetaData: 1); StreamTitle moves on every few seconds
//                                     through titles-CHANNEL.txt; setLiveOffline(true) ends the open ones and answers 404
//   /stream/ondemand/ANY.mp3          finite MP3 file (silent frames, Content-Length)
//   /stream/video/ANY                 an HLS playlist
// edit(NAME, f) serves f(text) for the data file NAME instead (null: none, i.e. 404 or a broken answer) until clearEdits().
//
// Start: new StationServer().start(0) (0 = any free port), getBaseUrl(), stop(); or main [port] for the start command.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StationServer {

    private static final int BYTES_PER_SECOND = 16000; // 128 kbps
    private static final int BURST = 7 * BYTES_PER_SECOND; // more than the player's pre-buffer
    private static final int METAINT = 8192;
    private static final long TITLE_PERIOD = 8000;
    private static final int PODCAST_SECONDS = 10;
    private static final byte[] FRAME = new byte[417]; // MPEG-1 Layer III, 128 kbps, 44.1 kHz: a silent frame

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0x64;
    }

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;
    private final long startedAt = System.currentTimeMillis();
    private final Map<String, UnaryOperator<String>> edits = new ConcurrentHashMap<>();
    private volatile boolean liveOffline;

    public StationServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void edit(String name, UnaryOperator<String> edit) {
        edits.put(name, edit);
    }

    public void clearEdits() {
        edits.clear();
    }

    /** Takes the live streams off the air (the open ones end, as a dropped connection does) or back on. */
    public void setLiveOffline(boolean offline) {
        liveOffline = offline;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StationServer stationServer = new StationServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Station server at " + stationServer.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/radio/config")) {
                text(exchange, "application/json", data("config.json"));
            } else if (path.equals("/radio/waskey")) {
                text(exchange, "application/json", data("waskey.json"));
            } else if (path.equals("/radio/maxmind")) {
                String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                String record = data("maxmind.json");
                text(exchange, "application/json", "{\"result\": {" + (record == null ? "" : "\"" + address + "\": " + record.replace("{{IP}}", address)) + "}}");
            } else if (path.equals("/radio/songinfo")) {
                text(exchange, "application/json", song(data("songinfo.json"), query.getOrDefault("artist", ""), query.getOrDefault("title", "")));
            } else if (path.startsWith("/radio/metadata/") && titles(path.substring(16)) != null) {
                String[] song = currentTitle(titles(path.substring(16))).split(" - ", 2);
                text(exchange, "application/json", song(data("metadata.json"), song[0], song[1]));
            } else if (path.startsWith("/feeds/") && path.endsWith(".json") && data(path.substring(7)) != null) {
                text(exchange, "application/json", data(path.substring(7)));
            } else if (path.startsWith("/pages/")) {
                text(exchange, "text/html", data("page.html").replace("{{PATH}}", path));
            } else if (path.startsWith("/images/")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, bytes("image.png"));
            } else if (path.startsWith("/stream/live/") && !liveOffline && path.endsWith(".mp3") && titles(path.substring(13, path.length() - 4)) != null) {
                live(exchange, titles(path.substring(13, path.length() - 4)));
            } else if (path.startsWith("/stream/ondemand/")) {
                byte[] file = new byte[PODCAST_SECONDS * BYTES_PER_SECOND];
                for (int i = 0; i < file.length; i++) {
                    file[i] = FRAME[i % FRAME.length];
                }
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                send(exchange, file);
            } else if (path.startsWith("/stream/video/")) {
                text(exchange, "application/vnd.apple.mpegurl", data("video.m3u8"));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static byte[] bytes(String name) throws IOException {
        try (InputStream in = StationServer.class.getResourceAsStream("/station/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private String data(String name) throws IOException {
        byte[] bytes = bytes(name);
        String text = bytes == null ? null : new String(bytes, StandardCharsets.UTF_8).replace("{{BASE}}", baseUrl);
        return edits.containsKey(name) ? edits.get(name).apply(text) : text;
    }

    private List<String> titles(String channel) throws IOException {
        String titles = channel.contains("/") ? null : data("titles-" + channel + ".txt");
        return titles == null ? null : Arrays.asList(titles.trim().split("\n"));
    }

    private String currentTitle(List<String> titles) {
        return titles.get((int) ((System.currentTimeMillis() - startedAt) / TITLE_PERIOD % titles.size()));
    }

    private static String song(String template, String artist, String title) {
        return template.replace("{{ARTIST}}", jsonEscape(artist)).replace("{{TITLE}}", jsonEscape(title));
    }

    private static String jsonEscape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void text(HttpExchange exchange, String type, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        send(exchange, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // Icecast-style: a burst, then real-time pace; with ICY metadata a block follows every METAINT audio bytes,
    // carrying the StreamTitle when it has changed since the last block and empty otherwise
    private void live(HttpExchange exchange, List<String> titles) throws IOException {
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-br", "128");
        exchange.getResponseHeaders().set("icy-name", "Radio Demo");
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        long start = System.currentTimeMillis();
        long sent = 0;
        int untilMeta = METAINT;
        String lastTitle = null;
        byte[] buffer = new byte[4096];
        try {
            while (!liveOffline) {
                long due = BURST + (System.currentTimeMillis() - start) * BYTES_PER_SECOND / 1000;
                if (sent >= due) {
                    Thread.sleep(100);
                    continue;
                }
                int length = (int) Math.min(Math.min(due - sent, buffer.length), icy ? untilMeta : buffer.length);
                for (int i = 0; i < length; i++) {
                    buffer[i] = FRAME[(int) ((sent + i) % FRAME.length)];
                }
                out.write(buffer, 0, length);
                sent += length;
                untilMeta -= length;
                if (icy && untilMeta == 0) {
                    String title = currentTitle(titles);
                    byte[] meta = title.equals(lastTitle) ? new byte[0] : ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                    byte[] block = new byte[1 + (meta.length + 15) / 16 * 16];
                    block[0] = (byte) ((meta.length + 15) / 16);
                    System.arraycopy(meta, 0, block, 1, meta.length);
                    out.write(block);
                    lastTitle = title;
                    untilMeta = METAINT;
                }
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the listener has gone, or the server stops
        }
    }
}
