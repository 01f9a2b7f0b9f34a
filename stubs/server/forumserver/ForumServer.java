/*
 * Stand-in for the forum server, which is another program that can't be had here. It holds the
 * forum of a data file (flags, members, threads with their posts, guests online) and live
 * sign-ins, and computes every answer from them. Each answer is a JSON object with "success" and
 * "data" or, for a refusal, "message"; a signed-in request carries X-Forum-Token and
 * X-Forum-Secret. Requests are handled one at a time on the server's own thread.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public final class ForumServer {
    private final HttpServer server;
    private final JSONObject forum;
    /** Live sign-ins: token -> {secret, member name}. */
    private final Map<String, String[]> signIns = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Serves the forum of the given data on this machine; port 0 takes a free one. */
    public ForumServer(String data, int port) throws IOException, JSONException {
        forum = new JSONObject(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("X-Forum-Token"),
                    exchange.getRequestHeaders().getFirst("X-Forum-Secret"), body);
        } catch (JSONException ex) {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String request, String token, String secret, String body) throws JSONException {
        String[] signIn = token == null ? null : signIns.get(token);
        String member = signIn != null && signIn[0].equals(secret) ? signIn[1] : null;
        switch (request) {
            case "GET /config":
                return ok(forum.getJSONObject("config"));
            case "GET /statistics":
                if (member == null && forum.optBoolean("statisticsMembersOnly")) {
                    return refusal(forum.getString("membersOnlyMessage"));
                }
                return ok(statistics());
            case "POST /signin":
                JSONObject login = new JSONObject(body);
                if (find(login.getString("userName"), login.getString("password")) < 0) {
                    return refusal("Wrong user name or password.");
                }
                String newToken = code();
                String newSecret = code();
                signIns.put(newToken, new String[] {newSecret, login.getString("userName")});
                return ok(new JSONObject().put("token", newToken).put("secret", newSecret));
            case "GET /user":
                if (member == null) {
                    return refusal("Not signed in.");
                }
                int index = find(member, null);
                JSONObject profile = forum.getJSONArray("members").getJSONObject(index);
                return ok(new JSONObject().put("userId", String.valueOf(index + 1)).put("userName", member)
                        .put("avatarUrl", profile.optString("avatarUrl")).put("restricted", profile.optBoolean("restricted")));
            case "POST /signout":
                if (member == null) {
                    return refusal("Not signed in.");
                }
                signIns.remove(token);
                return ok(new JSONObject());
            default:
                return null;
        }
    }

    /** The figures that the forum publishes, computed from its threads, members and sign-ins. */
    private JSONObject statistics() throws JSONException {
        JSONArray threads = forum.getJSONArray("threads");
        long posts = 0;
        Set<String> posters = new HashSet<>();
        for (int t = 0; t < threads.length(); t++) {
            JSONArray authors = threads.getJSONObject(t).getJSONArray("posts");
            posts += authors.length();
            for (int p = 0; p < authors.length(); p++) {
                posters.add(authors.getString(p));
            }
        }
        Set<String> online = new HashSet<>();
        for (String[] signIn : signIns.values()) {
            online.add(signIn[1]);
        }
        long guests = forum.getLong("guestsOnline");
        JSONObject all = new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
                .put("totalMembers", forum.getJSONArray("members").length()).put("activeMembers", posters.size())
                .put("totalOnline", online.size() + guests).put("guestOnline", guests);
        JSONObject published = new JSONObject();
        JSONArray names = forum.getJSONArray("statistics");
        for (int n = 0; n < names.length(); n++) {
            published.put(names.getString(n), all.get(names.getString(n)));
        }
        return published;
    }

    /** The index of the member with this name (and password, unless null), or -1. */
    private int find(String name, String password) throws JSONException {
        JSONArray members = forum.getJSONArray("members");
        for (int m = 0; m < members.length(); m++) {
            JSONObject candidate = members.getJSONObject(m);
            if (candidate.getString("name").equals(name)
                    && (password == null || candidate.getString("password").equals(password))) {
                return m;
            }
        }
        return -1;
    }

    private String code() {
        return new java.math.BigInteger(128, random).toString(16);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject refusal(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }
}
