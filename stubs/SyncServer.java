/*
 * Stand-in for the sync server that WebSync posts to (sync.example/sufftrack/get.php and put.php)
 * and for the session page that the link button opens (www.tracker.example/session/<session>).
 * Not the real server: a small HTTP server of the JDK's own that keeps what it gets in memory.
 * The program reaches it through the JVM's proxy settings, -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>. Run: java stubs/SyncServer.java [port] (default 8080).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

public class SyncServer {

    /** session -> player -> {amount, timestamp} of the player's newest entry */
    private static final Map<String, Map<String, long[]>> sessions = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sufftrack/get.php", ex -> handle(ex, SyncServer::latest));
        server.createContext("/sufftrack/put.php", ex -> handle(ex, SyncServer::put));
        server.createContext("/session/", ex -> handle(ex, SyncServer::page));
        server.start();
        System.out.println("sync stand-in listening on 127.0.0.1:" + port);
    }

    interface Handler {
        /** Returns {status, body}. */
        Object[] answer(HttpExchange ex, Map<String, String> form) throws Exception;
    }

    private static void handle(HttpExchange ex, Handler h) throws IOException {
        Object[] answer;
        try {
            synchronized (sessions) {
                answer = h.answer(ex, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            answer = new Object[]{500, "error: " + e};
        }
        byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + answer[0] + " " + ((String) answer[1]).lines().findFirst().orElse(""));
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders((Integer) answer[0], body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static Map<String, long[]> players(String session) {
        return sessions.computeIfAbsent(String.valueOf(session), k -> new TreeMap<>());
    }

    /** get.php: the newest timestamp stored for the session, 0 when it holds none. */
    private static Object[] latest(HttpExchange ex, Map<String, String> form) {
        long newest = 0;
        for (long[] entry : players(form.get("session")).values()) {
            newest = Math.max(newest, entry[1]);
        }
        return new Object[]{200, newest + "\n"};
    }

    /** put.php: name#~!amount#~!timestamp#~! triples, checked against the MD5 of data. */
    private static Object[] put(HttpExchange ex, Map<String, String> form) throws Exception {
        String data = form.getOrDefault("data", "");
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8)));
        if (!md5.equals(form.get("check"))) {
            return new Object[]{400, "error: check does not match data\n"};
        }
        String[] fields = data.split("#~!");
        Map<String, long[]> players = players(form.get("session"));
        for (int i = 0; i < fields.length; i += 3) {
            long[] entry = {Long.parseLong(fields[i + 1]), Long.parseLong(fields[i + 2])};
            long[] old = players.get(fields[i]);
            if (old == null || old[1] <= entry[1]) {
                players.put(fields[i], entry);
            }
        }
        return new Object[]{200, "stored " + fields.length / 3 + " entries\n"};
    }

    /** /session/<session>: each player of the session with their newest amount. */
    private static Object[] page(HttpExchange ex, Map<String, String> form) {
        String session = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/session/".length()), StandardCharsets.UTF_8);
        StringBuilder page = new StringBuilder("Session " + session + "\n");
        for (Map.Entry<String, long[]> p : players(session).entrySet()) {
            page.append(p.getKey()).append(": ").append(p.getValue()[0]).append(" Bier\n");
        }
        return new Object[]{200, page.toString()};
    }
}
