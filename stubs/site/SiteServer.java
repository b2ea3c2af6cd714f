// Stand-in for the site's API and sign-in, for runs and tests on this machine only. It serves the
// calls the app makes and nothing else: the token endpoint gives a fresh token for any code (the
// authorize page sends the browser straight back with one), the user call answers only for tokens
// it gave, and the profile's comments and the user's notifications live in memory.
// Run it alone with a JDK: java stubs/site/SiteServer.java [port]
package stubs.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Every request arrives at handle() through one catch-all context, one at a time under the
 * server's own lock, so the lists and the shared id counter are never changed by two requests at
 * once. handle() picks a branch by path and method: the sign-in, token and avatar paths come
 * first, and every path after them needs a known bearer token. Responses are JSON strings built by
 * hand with quote() and user(), and list calls are cut into pages by page(). All state lives in
 * the object, not in the HttpServer, so stop() and start() keep it.
 */
public class SiteServer {
    /**
     * Every posted comment gets this id as author, so can_be_edited comes out true for all of
     * them; the messages path is also built from it, giving /api/users/1/messages.
     */
    static final long USER_ID = 1;
    static final String NICKNAME = "Kotori";

    /**
     * Records are immutable, so an edit or a mark-as-read swaps in a new record at the same list
     * position.
     */
    record Comment(long id, long userId, String body) {}
    record Notification(long id, String body, boolean read) {}

    /**
     * Only the token endpoint adds to this set and nothing removes from it, so a token stays valid
     * until the process ends.
     */
    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    final List<Comment> comments = new ArrayList<>();
    final List<Notification> notifications = new ArrayList<>();
    /**
     * One counter serves notifications and comments alike: the constructor takes 1 to 3, so the
     * first posted comment gets id 4.
     */
    long nextId = 1;
    HttpServer http;

    public SiteServer() {
        for (String text : List.of("Welcome to the site!", "Episode 1 is out.", "Episode 2 is out.")) {
            notifications.add(new Notification(nextId++, text, false));
        }
    }

    public static void main(String[] args) throws IOException {
        // Port 0 makes the system pick a free port, which port() then reports; a non-numeric
        // argument throws before anything listens.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new SiteServer().start(port);
        System.out.println("Stand-in site on http://127.0.0.1:" + port);
    }

    /** Listens on 127.0.0.1; after stop() it starts again with the same data. */
    public SiteServer start(int port) throws IOException {
        // A backlog of 0 asks HttpServer for its system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try (exchange) {
                // Handlers lock on this object, so only one request at a time reads or changes the
                // lists and nextId.
                synchronized (this) {
                    handle(exchange);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Call only after start(), since http is set there.
     */
    public int port() {
        return http.getAddress().getPort();
    }

    void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Only a leading "Bearer " is stripped, so a bare token with no prefix is accepted too.
        boolean signed = auth != null && tokens.contains(auth.replaceFirst("^Bearer ", ""));
        // The body is read for every request, GET included, before any branch is chosen.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // matches() needs the whole path, so /api/comments/7 matches and /api/comments/7/x does
        // not.
        Matcher id = Pattern.compile("/api/comments/(\\d+)").matcher(path);

        // The branches before the !signed check need no token; a GET to /oauth/token falls past
        // them and gets 401, or 404 when signed.
        if (path.equals("/")) {
            send(exchange, 200, "text/plain", "stand-in site");
        } else if (path.equals("/oauth/authorize")) {
            // The code is random and the token endpoint never checks it.
            exchange.getResponseHeaders().add("Location", query.get("redirect_uri") + "?code=" + UUID.randomUUID());
            send(exchange, 302, "text/plain", "");
        } else if (path.equals("/oauth/token") && method.equals("POST")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(exchange, 200, "application/json", "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\"}");
        } else if (path.equals("/avatar.png")) {
            // The image is filled with one colour and encoded again for each request.
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, new Color(0x4F6BED).getRGB());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
        } else if (!signed) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
        } else if (path.equals("/api/users/whoami")) {
            // Every valid token gets the same user.
            send(exchange, 200, "application/json", user(USER_ID, NICKNAME));
        } else if (path.equals("/api/comments") && method.equals("GET")) {
            List<String> page = new ArrayList<>();
            // Comments come out in posting order, oldest first, unlike notifications.
            for (Comment c : page(comments, query)) {
                page.add("{\"id\":" + c.id() + ",\"body\":" + quote(c.body()) + ",\"user\":" + user(c.userId(), NICKNAME)
                    + ",\"can_be_edited\":" + (c.userId() == USER_ID) + "}");
            }
            send(exchange, 200, "application/json", "[" + String.join(",", page) + "]");
        } else if (path.equals("/api/comments") && method.equals("POST")) {
            // A body with no string "body" field still adds a comment with empty text.
            comments.add(new Comment(nextId++, USER_ID, field(body, "body")));
            send(exchange, 201, "application/json", "{}");
        } else if (id.matches() && (method.equals("PATCH") || method.equals("PUT"))) {
            long commentId = Long.parseLong(id.group(1));
            comments.replaceAll(c -> c.id() == commentId ? new Comment(c.id(), c.userId(), field(body, "body")) : c);
            send(exchange, 200, "application/json", "{}");
        } else if (id.matches() && method.equals("DELETE")) {
            comments.removeIf(c -> c.id() == Long.parseLong(id.group(1)));
            send(exchange, 200, "application/json", "{}");
        } else if (path.equals("/api/users/" + USER_ID + "/messages")) {
            // The copy is sorted by id, highest first, so page 1 holds the newest while the stored
            // order stays as seeded.
            List<Notification> newestFirst = new ArrayList<>(notifications);
            newestFirst.sort((a, b) -> Long.compare(b.id(), a.id()));
            List<String> page = new ArrayList<>();
            for (Notification n : page(newestFirst, query)) {
                page.add("{\"id\":" + n.id() + ",\"body\":" + quote(n.body()) + ",\"read\":" + n.read() + "}");
            }
            send(exchange, 200, "application/json", "[" + String.join(",", page) + "]");
        } else if (path.equals("/api/messages/read_all")) {
            notifications.replaceAll(n -> new Notification(n.id(), n.body(), true));
            send(exchange, 200, "application/json", "{}");
        } else if (path.equals("/api/messages/delete_all")) {
            notifications.clear();
            send(exchange, 200, "application/json", "{}");
        } else {
            // Only signed requests reach this 404; unknown paths without a token get 401.
            send(exchange, 404, "application/json", "{}");
        }
    }

    String user(long id, String nickname) {
        // The avatar link uses the port in use, so it stays right when port 0 was asked for.
        return "{\"id\":" + id + ",\"nickname\":" + quote(nickname) + ",\"avatar\":\"http://127.0.0.1:" + port() + "/avatar.png\"}";
    }

    /**
     * Pages count from 1 with 20 items by default: with 3 items, limit=2 and page=2 give from 2 to
     * 3, one item; page=5 gives from 3, an empty list.
     */
    static <T> List<T> page(List<T> all, Map<String, String> query) {
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int from = Math.min(all.size(), (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * limit);
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        // A pair without "=" maps to an empty string, and a repeated key keeps its last value.
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** A string field of the JSON the app sends. */
    static String field(String json, String name) {
        // Finds the first string value of that name, letting escaped characters through; a missing
        // or non-string value gives "".
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"").matcher(json);
        if (!m.find()) return "";
        // Only \n, \" and \\ are unescaped; other escapes such as \t stay as written.
        return m.group(1).replace("\\n", "\n").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    static String quote(String s) {
        // Backslashes are escaped first so the ones added for quotes and newlines are not doubled:
        // a"b becomes "a\"b".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        // For sendResponseHeaders a length of -1 means no body, which the empty 302 uses.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
