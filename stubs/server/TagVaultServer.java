/*
 * Stand-in for the app's server (APIHandler.BASE_URL), which cannot be reached from here.
 * A small working HTTP server on loopback that answers the two calls the app makes:
 *   GET .../register?Email=..&Version=..&ModelNO=..&OS=..&Country=..&HashKey=..
 *       stores the email with a new reference key in users.txt and answers "OK|<key>";
 *   GET .../passwordRecovery?Email=..&Type=<type>&<type>=<secret>
 *       writes the recovery mail (to, lock type, secret) into the outbox folder and answers
 *       "OK|<outbox file name>".
 * Run: java stubs/server/TagVaultServer.java [port] [data folder]
 */
package com.brabelix.tagvault.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class TagVaultServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "server-data");
        HttpServer server = start(port, dataDir);
        System.out.println("TagVault server on http://127.0.0.1:" + server.getAddress().getPort()
                + "/tag_apps/hidesecrets2/user/ , data in " + dataDir.getAbsolutePath());
    }

    /**
     * Starts the server on loopback; port 0 takes a free port (read it from getAddress()).
     */
    public static HttpServer start(int port, final File dataDir) throws IOException {
        new File(dataDir, "outbox").mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String answer;
            if (path.endsWith("/register")) {
                answer = register(dataDir, query);
            } else if (path.endsWith("/passwordRecovery")) {
                answer = passwordRecovery(dataDir, query);
            } else {
                answer = "ERROR|unknown call";
            }
            reply(exchange, answer);
        });
        server.start();
        return server;
    }

    private static synchronized String register(File dataDir, Map<String, String> query) throws IOException {
        String email = query.get("Email");
        if (email == null || email.isEmpty()) {
            return "ERROR|Email missing";
        }
        String key = String.format("%08X", RANDOM.nextInt() & 0x7fffffff);
        String line = email + "\t" + key + "\t" + query.get("Version") + "\t" + query.get("ModelNO") + "\n";
        Files.write(new File(dataDir, "users.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "OK|" + key;
    }

    private static synchronized String passwordRecovery(File dataDir, Map<String, String> query) throws IOException {
        String email = query.get("Email");
        String type = query.get("Type");
        if (email == null || email.isEmpty() || type == null) {
            return "ERROR|Email or Type missing";
        }
        String secret = query.get(type);
        String mail = "To: " + email + "\nSubject: Your TagVault " + type + "\nType: " + type + "\nSecret: " + secret + "\n";
        File outbox = new File(dataDir, "outbox");
        File file = new File(outbox, "mail-" + System.currentTimeMillis() + "-" + outbox.list().length + ".txt");
        Files.write(file.toPath(), mail.getBytes(StandardCharsets.UTF_8));
        return "OK|" + file.getName();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String answer) throws IOException {
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
