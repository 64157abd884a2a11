// Stand-in for the forum server the app talks to, which can't be had: a small working replacement
// on the JDK's HTTP server, answering from the forum data file (forum.txt beside this folder).
// Start it with: java stubs/forum-server/forumserver/ForumServer.java [port] [data file]
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

public final class ForumServer {
    private final Map<String, Object> config = new LinkedHashMap<>();
    private final List<String[]> members = new ArrayList<>();
    private final Set<String> posters = new HashSet<>();
    private long threads;
    private long posts;
    /** Live sessions by their cookie; a guest's has no member. */
    private final Map<String, Session> sessions = new HashMap<>();
    private final HttpServer server;

    private static final class Session {
        String cookie;
        String token;
        String[] member;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/forum-server/forum.txt");
        System.out.println("Forum server on http://localhost:" + start(port, data).port());
    }

    /** Starts a server on the port (0 for a free one) with the forum data file. */
    public static ForumServer start(int port, Path data) throws IOException {
        return new ForumServer(port, data);
    }

    private ForumServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            switch (line.startsWith("#") ? "" : f[0]) {
                case "config": config.put(f[1], f[2]); break;
                case "member": members.add(f); break;
                case "thread": threads++; break;
                case "post": posts++; posters.add(f[3]); break;
                default: break;
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/avatar/")) {
            avatar(exchange, path.substring(8).replace(".png", ""));
            return;
        }
        Session session = session(exchange);
        if (path.equals("/signout")) {
            boolean ended = session != null && sessions.remove(session.cookie) != null;
            reply(exchange, ended ? 200 : 404, result(ended, ended ? null : "No session to end"));
            return;
        }
        if (session == null) {
            session = new Session();
            session.cookie = UUID.randomUUID().toString();
            sessions.put(session.cookie, session);
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session.cookie + "; Path=/");
        }
        switch (path) {
            case "/config":
                reply(exchange, 200, config);
                break;
            case "/signin":
                signIn(exchange, session);
                break;
            case "/statistics":
                statistics(exchange, session);
                break;
            default:
                reply(exchange, 404, result(false, "No such page: " + path));
        }
    }

    /** The session named by the request's session cookie or token. */
    private Session session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.startsWith("session=")) {
            Session session = sessions.get(cookie.substring(8));
            if (session != null) {
                return session;
            }
        }
        String token = exchange.getRequestHeaders().getFirst("X-Session-Token");
        for (Session session : sessions.values()) {
            if (token != null && token.equals(session.token)) {
                return session;
            }
        }
        return null;
    }

    private void signIn(HttpExchange exchange, Session session) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        for (String[] member : members) {
            if (member[2].equals(form.get("userName")) && member[3].equals(form.get("password"))) {
                session.member = member;
                session.token = UUID.randomUUID().toString();
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("userId", Long.parseLong(member[1]));
                user.put("userName", member[2]);
                user.put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/avatar/" + member[1] + ".png");
                Map<String, Object> reply = result(true, null);
                reply.put("token", session.token);
                reply.put("user", user);
                reply(exchange, 200, reply);
                return;
            }
        }
        reply(exchange, 401, result(false, "Wrong user name or password"));
    }

    private void statistics(HttpExchange exchange, Session session) throws IOException {
        if ("1".equals(config.get("restricted")) && session.member == null) {
            reply(exchange, 403, result(false, "Sign in to see the forum's statistics"));
            return;
        }
        long guests = sessions.values().stream().filter(s -> s.member == null).count();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalThreads", threads);
        data.put("totalPosts", posts);
        data.put("totalMembers", (long) members.size());
        data.put("activeMembers", (long) posters.size());
        data.put("totalOnline", (long) sessions.size());
        data.put("guestOnline", guests);
        Map<String, Object> reply = result(true, null);
        reply.put("data", data);
        reply(exchange, 200, reply);
    }

    /** The member's avatar: a small image of the member's colour. */
    private void avatar(HttpExchange exchange, String id) throws IOException {
        for (String[] member : members) {
            if (member[1].equals(id)) {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = image.getGraphics();
                g.setColor(Color.decode(member[4]));
                g.fillRect(0, 0, 64, 64);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                send(exchange, 200, png.toByteArray());
                return;
            }
        }
        reply(exchange, 404, result(false, "No such member: " + id));
    }

    private static Map<String, Object> result(boolean success, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        if (message != null) {
            result.put("message", message);
        }
        return result;
    }

    private static void reply(HttpExchange exchange, int status, Map<String, Object> json) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, status, toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.append(json.length() > 1 ? "," : "").append(toJson(entry.getKey())).append(':')
                        .append(toJson(entry.getValue()));
            }
            return json.append('}').toString();
        }
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return String.valueOf(value);
    }
}
