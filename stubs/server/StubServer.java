package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's server, which cannot be reached here: it answers the login and
 * forgot-password posts from a plain users file (one "email password role id" a line) and keeps
 * reset passwords in memory, printing each new one where a mail would go.
 * Start: java stubs/server/StubServer.java [port] [users file]
 */
public class StubServer {
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Map<String, String[]> users = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public StubServer(Path usersFile) throws IOException {
        for (String line : Files.readAllLines(usersFile)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 4 && !fields[0].startsWith("#")) {
                users.put(fields[0], new String[] {fields[1], fields[2], fields[3]});
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new StubServer(Paths.get(args.length > 1 ? args[1] : "stubs/server/users.txt")).start(port);
        System.out.println("Server stand-in at http://localhost:" + port);
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/admin/user-login", exchange -> reply(exchange, login(form(exchange))));
        server.createContext("/admin/forgot-password", exchange -> reply(exchange, forgot(form(exchange))));
        server.start();
        return server;
    }

    private synchronized String login(Map<String, String> form) {
        String[] user = users.get(form.get("email"));
        if (user == null) {
            return json("error_code", "0", "message", "Email id is not registered.");
        }
        if (!user[0].equals(form.get("password"))) {
            return json("error_code", "3", "message", "Wrong password.");
        }
        return json("error_code", "1", "message", "Logged in.", "user_id", user[2], "type", user[1]);
    }

    private synchronized String forgot(Map<String, String> form) {
        String email = form.get("email");
        String[] user = users.get(email);
        if (user == null) {
            return json("status", "0", "message", "Email id is not registered.");
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        user[0] = password.toString();
        System.out.println("Mail to " + email + ": your new password is " + user[0]);
        return json("status", "1", "message", "New password sent.", "user_id", user[2], "type", user[1]);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "\"" : ",\"").append(keysAndValues[i]).append("\":\"")
                    .append(keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append('}').toString();
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
