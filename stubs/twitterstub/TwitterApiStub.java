/*
 * A stand-in for the Twitter REST API, which cannot be reached here: a small HTTP server on a
 * loopback port that answers the one call the app makes through twitter4j 2.0.10's updateStatus,
 * POST http://twitter.com/statuses/update.xml. It holds the accounts it is started with, checks
 * the Basic credentials (401 otherwise), keeps each posted status and answers the <status> XML
 * that twitter4j parses. twitter4j reaches it as its HTTP proxy, through its own settings
 * twitter4j.http.proxyHost and twitter4j.http.proxyPort.
 */
package twitterstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TwitterApiStub {
    private final HttpServer server;
    /** Screen name to password, in the order given, which also gives each user's id. */
    private final Map<String, String> accounts;
    private final Map<String, List<String>> statuses = new LinkedHashMap<>();
    private long lastStatusId = 0;

    public TwitterApiStub(Map<String, String> accounts) throws IOException {
        this.accounts = new LinkedHashMap<>(accounts);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/statuses/update.xml", this::updateStatus);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The texts that the account has posted, oldest first. */
    public synchronized List<String> getStatuses(String screenName) {
        return new ArrayList<>(statuses.getOrDefault(screenName, Collections.emptyList()));
    }

    public void stop() {
        server.stop(0);
    }

    private void updateStatus(HttpExchange exchange) throws IOException {
        String user = authenticatedUser(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, error("This method requires a POST."));
            return;
        }
        if (user == null) {
            respond(exchange, 401, error("Could not authenticate you."));
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String text = form.getOrDefault("status", "");
        long id;
        synchronized (this) {
            statuses.computeIfAbsent(user, k -> new ArrayList<>()).add(text);
            // Status ids here count up from 1 within one stub, unlike Twitter, which hands out its
            // own ids.
            id = ++lastStatusId;
        }
        String now = twitterDate(new Date());
        // The user id is the account's position in the constructor's map plus one, and the user's
        // created_at below is the post time, unlike Twitter, which gives the account's own id and
        // creation date.
        int userId = new ArrayList<>(accounts.keySet()).indexOf(user) + 1;
        respond(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<status>"
                + "<created_at>" + now + "</created_at><id>" + id + "</id>"
                + "<text>" + escape(text) + "</text><source>" + escape(form.getOrDefault("source", "web")) + "</source>"
                + "<truncated>false</truncated><favorited>false</favorited>"
                + "<user><id>" + userId + "</id><name>" + escape(user) + "</name><screen_name>" + escape(user)
                + "</screen_name><created_at>" + now + "</created_at></user></status>");
    }

    /** The screen name whose Basic credentials match an account, or null. */
    private String authenticatedUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String user = pair.substring(0, colon);
        return pair.substring(colon + 1).equals(accounts.get(user)) ? user : null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String twitterDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static String error(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hash><request>/statuses/update.xml</request><error>"
                + message + "</error></hash>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void respond(HttpExchange exchange, int code, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
