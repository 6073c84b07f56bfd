/*
 * Stand-in for the app's backend server, which this build cannot reach: a small HTTP server on
 * 127.0.0.1 over the data file stubs/server/data.json (users, videos, categories, plans and
 * settings) that does the real work the app asks of its server. It checks logins, registers users
 * and hands out session tokens, checks those tokens for the status and logout calls, lists and
 * filters the videos, keeps each user's favourites, records payments (a subscription activates its
 * plan for the plan's days, a single purchase unlocks one video), answers the configured app
 * version and the payment SDK's UPI status checks. State changes live in memory only; the data
 * file is never written.
 *
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=server.StandInServer [-Dlandelia.serverPort=8080]
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {

    public static final String DEFAULT_DATA = "stubs/server/data.json";

    private final JsonObject settings;
    private final JsonArray categories;
    private final JsonArray videos;
    private final JsonArray plans;
    private final JsonArray notifications;
    private final List<JsonObject> users = new ArrayList<>();
    private final File mediaDir;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, Set<String>> purchases = new HashMap<>();
    private final Map<String, JsonObject> subscriptions = new HashMap<>();
    /** every payment recorded, in order */
    public final List<Map<String, String>> payments = new ArrayList<>();
    /** the headers of every licence request the DRM licence server refused, in order */
    public final List<Map<String, String>> licenceRequests = new ArrayList<>();
    public final Map<String, Integer> upiChecks = new HashMap<>();
    public static final int UPI_PENDING_CHECKS = 2;
    private final AtomicInteger counter = new AtomicInteger(1000);
    private HttpServer http;

    public StandInServer(File dataFile) throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        settings = data.getAsJsonObject("settings");
        categories = data.getAsJsonArray("categories");
        videos = data.getAsJsonArray("videos");
        plans = data.getAsJsonArray("plans");
        notifications = data.getAsJsonArray("notifications");
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
        }
        mediaDir = new File(dataFile.getParentFile(), "media");
    }

    /** Starts listening on 127.0.0.1 (port 0 takes a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The settings of the data file, which a caller may change while the server runs. */
    public JsonObject settings() {
        return settings;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("landelia.serverPort", "8080"));
        StandInServer server = new StandInServer(new File(System.getProperty("landelia.serverData", DEFAULT_DATA)));
        System.out.println("Stand-in server listening on http://127.0.0.1:" + server.start(port) + "/");
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveMedia(exchange, path.substring("/media/".length()));
                return;
            }
            if (path.equals("/drm/license")) {
                refuseLicence(exchange);
                return;
            }
            if (path.startsWith("/upi/")) {
                answerUpiStatus(exchange, path);
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    params.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.equals("/index.php/rest_api/courses/course/on_request_create_video_link")) {
                for (String header : new String[] {"device_id", "user_id", "account_id"}) {
                    params.put("header_" + header, exchange.getRequestHeaders().getFirst(header));
                }
            }
            JsonObject reply = answer(path, params, base);
            if (reply == null) {
                send(exchange, 404, "application/json", "{\"success\":0,\"msg\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject answer(String path, Map<String, String> p, String base) {
        switch (path) {
            case "/api/app_version": {
                JsonObject data = new JsonObject();
                data.addProperty("version", settings.get("version").getAsInt());
                JsonObject reply = new JsonObject();
                reply.addProperty("status", "1");
                reply.addProperty("msg", settings.get("update_msg").getAsString());
                reply.add("data", data);
                return reply;
            }
            case "/api/home": {
                JsonObject all = new JsonObject();
                JsonArray featured = new JsonArray();
                for (JsonElement v : videos) {
                    if (v.getAsJsonObject().has("featured") && v.getAsJsonObject().get("featured").getAsBoolean()) {
                        featured.add(video(v.getAsJsonObject(), base));
                    }
                }
                all.add("featured_video", featured);
                all.add("latest_video", latest(base));
                all.add("all_video", videoList(null, base));
                all.add("all_videor", byCategory(base));
                all.add("category", categoryList(base));
                return envelope(all);
            }
            case "/api/videos":
                return envelope(videoList(null, base));
            case "/api/latest_videos":
                return envelope(latest(base));
            case "/api/categories":
                return envelope(categoryList(base));
            case "/api/category_videos":
                return envelope(videoList(p.get("cat_id"), base));
            case "/api/search": {
                String query = p.getOrDefault("q", "").toLowerCase();
                JsonArray list = new JsonArray();
                for (JsonElement v : videos) {
                    JsonObject video = video(v.getAsJsonObject(), base);
                    String text = (video.get("video_title").getAsString() + " " + video.get("category_name").getAsString()
                            + " " + video.get("video_description").getAsString()).toLowerCase();
                    if (!query.isEmpty() && text.contains(query)) {
                        video.addProperty("release_year", v.getAsJsonObject().get("year").getAsString());
                        list.add(video);
                    }
                }
                return envelope(list);
            }
            case "/api/video": {
                JsonObject v = findVideo(p.get("video_id"));
                if (v == null) {
                    return envelope(new JsonArray());
                }
                String id = v.get("id").getAsString();
                JsonObject user = withToken(p);
                String userId = user == null ? "" : user.get("user_id").getAsString();
                boolean purchased = purchases.getOrDefault(userId, new LinkedHashSet<>()).contains(id);
                JsonObject details = video(v, base);
                details.addProperty("purchased", purchased ? "Y" : "N");
                details.addProperty("favourite", favourites.getOrDefault(userId, new LinkedHashSet<>()).contains(id) ? "Y" : "N");
                // the full video only for a free video, a bought one or a user whose plan is active
                boolean entitled = "N".equalsIgnoreCase(v.get("premium").getAsString()) || purchased || (user != null && planActive(user));
                details.addProperty("stream_url", entitled ? base + v.get("stream").getAsString() : "");
                JsonObject reply = envelope(new JsonArray());
                reply.getAsJsonArray("ALL_IN_ONE_VIDEO").add(details);
                JsonArray related = new JsonArray();
                for (JsonElement other : videoList(v.get("cat_id").getAsString(), base)) {
                    if (!other.getAsJsonObject().get("id").getAsString().equals(id)) {
                        related.add(other);
                    }
                }
                reply.add("related", related);
                return reply;
            }
            case "/index.php/rest_api/courses/course/on_request_create_video_link": {
                // the video-link server of the video crypt SDK: a link to the named video's stream
                JsonObject reply = new JsonObject();
                JsonObject v = null;
                for (JsonElement e : videos) {
                    String name = p.getOrDefault("name", "");
                    if (e.getAsJsonObject().get("title").getAsString().equalsIgnoreCase(name) || e.getAsJsonObject().get("id").getAsString().equals(name)) {
                        v = e.getAsJsonObject();
                    }
                }
                JsonObject user = findUser("user_id", p.get("header_user_id"));
                if (p.get("header_device_id") == null || p.get("header_account_id") == null || user == null || v == null) {
                    reply.addProperty("status", false);
                    reply.addProperty("message", v == null ? "No such video" : "Unknown device or user");
                    return reply;
                }
                boolean entitled = "N".equalsIgnoreCase(v.get("premium").getAsString()) || planActive(user)
                        || purchases.getOrDefault(user.get("user_id").getAsString(), new LinkedHashSet<>()).contains(v.get("id").getAsString());
                reply.addProperty("status", entitled);
                reply.addProperty("message", entitled ? "Link created" : "This video needs a plan or a purchase");
                if (entitled) {
                    JsonObject data = new JsonObject();
                    data.addProperty("name", v.get("title").getAsString());
                    data.addProperty("link", base + v.get("stream").getAsString());
                    reply.add("data", data);
                }
                return reply;
            }
            case "/api/notifications":
                return envelope(notifications.deepCopy());
            case "/api/forgot_password": {
                JsonObject user = findUser("email", p.get("email"));
                if (user == null) {
                    return accountReply(fail("No account uses this email"));
                }
                JsonObject reply = ok();
                reply.addProperty("msg", "A link to reset your password was sent to " + user.get("email").getAsString());
                return accountReply(reply);
            }
            case "/api/favourites": {
                JsonArray list = new JsonArray();
                for (String id : favourites.getOrDefault(p.getOrDefault("user_id", ""), new LinkedHashSet<>())) {
                    list.add(video(findVideo(id), base));
                }
                return envelope(list);
            }
            case "/api/favourite": {
                JsonObject user = withToken(p);
                if (user == null) {
                    return accountReply(fail("Please sign in again"));
                }
                if (findVideo(p.get("video_id")) == null) {
                    return accountReply(fail("No such video"));
                }
                Set<String> set = favourites.computeIfAbsent(user.get("user_id").getAsString(), k -> new LinkedHashSet<>());
                if ("remove".equals(p.get("action"))) {
                    set.remove(p.get("video_id"));
                } else {
                    set.add(p.get("video_id"));
                }
                return accountReply(ok());
            }
            case "/api/login": {
                JsonObject user = findUser("email", p.get("email"));
                if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
                    return accountReply(fail("Invalid email or password"));
                }
                return accountReply(signIn(user));
            }
            case "/api/register": {
                String email = p.getOrDefault("email", "");
                if (email.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
                    return accountReply(fail("Email and password are required"));
                }
                if (findUser("email", email) != null) {
                    return accountReply(fail("This email is already registered"));
                }
                JsonObject user = newUser(p.get("name"), email, p.get("phone"));
                user.addProperty("password", p.get("password"));
                return accountReply(signIn(user));
            }
            case "/api/social_login": {
                String socialId = p.getOrDefault("social_id", "");
                if (socialId.isEmpty()) {
                    return accountReply(fail("Sign-in was not completed"));
                }
                JsonObject user = findUser("social_id", socialId);
                if (user == null) {
                    user = findUser("email", p.get("email"));
                }
                if (user == null) {
                    user = newUser(p.get("name"), p.get("email"), "");
                    user.addProperty("password", UUID.randomUUID().toString());
                }
                user.addProperty("social_id", socialId);
                return accountReply(signIn(user));
            }
            case "/api/user_status": {
                return accountReply(withToken(p) != null ? ok() : fail("Your session has ended. Please sign in again."));
            }
            case "/api/logout": {
                JsonObject user = withToken(p);
                if (user == null) {
                    return accountReply(fail("Your session has ended"));
                }
                tokens.remove(user.get("user_id").getAsString());
                return accountReply(ok());
            }
            case "/api/update_profile": {
                JsonObject user = findUser("user_id", p.get("user_id"));
                if (user == null) {
                    return accountReply(fail("No such user"));
                }
                for (String field : new String[] {"name", "email", "phone", "dob", "gender"}) {
                    if (p.containsKey(field)) {
                        user.addProperty(field, p.get(field));
                    }
                }
                JsonObject reply = ok();
                reply.addProperty("msg", "Profile updated");
                return accountReply(reply);
            }
            case "/api/plans": {
                JsonArray list = new JsonArray();
                for (JsonElement plan : plans) {
                    list.add(plan.deepCopy());
                }
                JsonObject reply = ok();
                reply.add("rajanr", list);
                return reply;
            }
            case "/api/gateway": {
                JsonObject reply = new JsonObject();
                reply.addProperty("success", "1");
                reply.addProperty("gateway", settings.get("gateway").getAsString());
                return reply;
            }
            case "/api/razorpay_order": {
                JsonObject reply = ok();
                // Razorpay's checkout takes an order id that Razorpay's Orders API issues for a
                // set amount; this one comes from the local counter, and no parameter of the
                // request is read.
                reply.addProperty("Information", "order_" + counter.incrementAndGet());
                return reply;
            }
            case "/api/paytm_token": {
                JsonObject reply = ok();
                reply.addProperty("orderId", "ORDER" + counter.incrementAndGet());
                // Paytm's checkout takes a transaction token that Paytm issues for the order; this
                // is a random string, and no parameter of the request is read.
                reply.addProperty("txnToken", UUID.randomUUID().toString().replace("-", ""));
                return reply;
            }
            case "/api/subscribe": {
                JsonObject user = findUser("user_id", p.get("user_id"));
                JsonObject plan = find(plans, "planid", p.get("planid"));
                if (user == null || plan == null || !"Payment Success".equals(p.get("status"))) {
                    return fail("The payment could not be recorded");
                }
                payments.add(new LinkedHashMap<>(p));
                int days = plan.get("days").getAsInt();
                JsonObject subscription = new JsonObject();
                subscription.addProperty("planid", plan.get("planid").getAsString());
                subscription.addProperty("plandays", String.valueOf(days));
                subscription.addProperty("planstart", LocalDate.now().toString());
                subscription.addProperty("planend", LocalDate.now().plusDays(days).toString());
                subscriptions.put(user.get("user_id").getAsString(), subscription);
                JsonObject reply = ok();
                addPlan(reply, user);
                return reply;
            }
            case "/api/buy_video": {
                JsonObject user = findUser("user_id", p.get("user_id"));
                if (user == null || findVideo(p.get("video_id")) == null) {
                    return fail("The payment could not be recorded");
                }
                payments.add(new LinkedHashMap<>(p));
                purchases.computeIfAbsent(user.get("user_id").getAsString(), k -> new LinkedHashSet<>()).add(p.get("video_id"));
                return ok();
            }
            default:
                return null;
        }
    }

    // --- users and sessions ----------------------------------------------------------------------

    private JsonObject signIn(JsonObject user) {
        String userId = user.get("user_id").getAsString();
        String token = UUID.randomUUID().toString();
        tokens.put(userId, token);
        JsonObject reply = ok();
        reply.addProperty("user_id", userId);
        for (String field : new String[] {"name", "email", "phone"}) {
            reply.addProperty(field, user.has(field) ? user.get(field).getAsString() : "");
        }
        addPlan(reply, user);
        reply.addProperty("user_token", token);
        return reply;
    }

    /** The user whose id and token both match a live session, or null. */
    private JsonObject withToken(Map<String, String> p) {
        String token = tokens.get(p.getOrDefault("user_id", ""));
        return token != null && token.equals(p.get("user_token")) ? findUser("user_id", p.get("user_id")) : null;
    }

    private JsonObject newUser(String name, String email, String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(counter.incrementAndGet()));
        user.addProperty("name", name == null ? "" : name);
        user.addProperty("email", email == null ? "" : email);
        user.addProperty("phone", phone == null ? "" : phone);
        users.add(user);
        return user;
    }

    private boolean planActive(JsonObject user) {
        JsonObject subscription = subscriptions.get(user.get("user_id").getAsString());
        return subscription != null && !LocalDate.parse(subscription.get("planend").getAsString()).isBefore(LocalDate.now());
    }

    private void addPlan(JsonObject reply, JsonObject user) {
        JsonObject subscription = subscriptions.get(user.get("user_id").getAsString());
        boolean active = planActive(user);
        reply.addProperty("planid", subscription == null ? "" : subscription.get("planid").getAsString());
        reply.addProperty("planactive", active ? "1" : "0");
        reply.addProperty("plandays", subscription == null ? "0" : subscription.get("plandays").getAsString());
        reply.addProperty("planstart", subscription == null ? "" : subscription.get("planstart").getAsString());
        reply.addProperty("planend", subscription == null ? "" : subscription.get("planend").getAsString());
    }

    private JsonObject findUser(String field, String value) {
        for (JsonObject user : users) {
            if (value != null && user.has(field) && user.get(field).getAsString().equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    // --- videos ----------------------------------------------------------------------------------

    private JsonObject findVideo(String id) {
        return find(videos, "id", id);
    }

    /** The video in the reply's shape, its media addresses made absolute. */
    private JsonObject video(JsonObject v, String base) {
        JsonObject category = find(categories, "cid", v.get("cat_id").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("id", v.get("id").getAsString());
        out.addProperty("category_name", category == null ? "" : category.get("category_name").getAsString());
        out.addProperty("cat_id", v.get("cat_id").getAsString());
        out.addProperty("video_url", base + v.get("video_url").getAsString());
        out.addProperty("video_id", v.get("id").getAsString());
        out.addProperty("video_title", v.get("title").getAsString());
        out.addProperty("video_duration", v.get("duration").getAsString());
        out.addProperty("video_description", v.get("description").getAsString());
        out.addProperty("video_thumbnail_b", base + v.get("thumbnail").getAsString());
        out.addProperty("video_type", v.get("video_type").getAsString());
        out.addProperty("rate_avg", v.get("rate_avg").getAsString());
        out.addProperty("totel_viewer", v.get("views").getAsString());
        out.addProperty("premium", v.get("premium").getAsString());
        out.addProperty("video_price", v.get("price").getAsString());
        return out;
    }

    private JsonArray videoList(String categoryId, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement v : videos) {
            if (categoryId == null || v.getAsJsonObject().get("cat_id").getAsString().equals(categoryId)) {
                list.add(video(v.getAsJsonObject(), base));
            }
        }
        return list;
    }

    /** The newest videos first (the highest ids), as many as the settings say. */
    private JsonArray latest(String base) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement v : videos) {
            sorted.add(v.getAsJsonObject());
        }
        sorted.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject v : sorted.subList(0, Math.min(sorted.size(), settings.get("latest_count").getAsInt()))) {
            list.add(video(v, base));
        }
        return list;
    }

    /** All videos, those of one category next to each other, categories in their own order. */
    private JsonArray byCategory(String base) {
        JsonArray list = new JsonArray();
        for (JsonElement category : categories) {
            list.addAll(videoList(category.getAsJsonObject().get("cid").getAsString(), base));
        }
        return list;
    }

    private JsonArray categoryList(String base) {
        JsonArray list = new JsonArray();
        for (JsonElement c : categories) {
            JsonObject out = c.getAsJsonObject().deepCopy();
            out.addProperty("category_image", base + out.get("category_image").getAsString());
            list.add(out);
        }
        return list;
    }

    // --- replies ---------------------------------------------------------------------------------

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            if (value != null && e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 0);
        reply.addProperty("msg", message);
        return reply;
    }

    /** The account calls answer one element in an ALL_IN_ONE_VIDEO array. */
    private static JsonObject accountReply(JsonObject element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return envelope(array);
    }

    private static JsonObject envelope(JsonElement content) {
        JsonObject reply = new JsonObject();
        reply.add("ALL_IN_ONE_VIDEO", content);
        return reply;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * The DRM licence server's part: it grants no licence. Every request (a key request, a renewal
     * or a site validation) gets the JSON error the SDK expects from a refusing server.
     */
    private synchronized void refuseLicence(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        licenceRequests.add(headers);
        exchange.getRequestBody().readAllBytes();
        send(exchange, 403, "application/json",
                "{\"errorCode\":4003,\"message\":\"This licence server grants no licences\"}".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The payment SDK's UPI status server: no UPI payment is made here, so a payment stays pending
     * for its first UPI_PENDING_CHECKS checks (unless a check forces the answer) and then ends as
     * failed; finishing a payment ends it at once.
     */
    private synchronized void answerUpiStatus(HttpExchange exchange, String path) throws IOException {
        JsonObject request = new JsonParser().parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        int checks = upiChecks.merge(request.get("payuId").getAsString(), 1, Integer::sum);
        boolean pending = path.equals("/upi/verify") && checks <= UPI_PENDING_CHECKS
                && !(request.has("force") && request.get("force").getAsBoolean());
        send(exchange, 200, "application/json", ("{\"result\":\"" + (pending ? "pending" : "failure") + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** A media file, or its tail from the byte a "Range: bytes=N-" header names. */
    private void serveMedia(HttpExchange exchange, String name) throws IOException {
        File file = new File(mediaDir, name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".mpd") ? "application/dash+xml" : "application/octet-stream";
        byte[] content = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the open-ended form is honoured. Any other Range, such as bytes=0-99, a suffix
        // range or a list of ranges, gets the whole file with 200, as HTTP lets a server answer
        // when it ignores Range.
        if (range == null || !range.matches("bytes=\\d+-")) {
            send(exchange, 200, type, content);
            return;
        }
        int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
        if (from >= content.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        send(exchange, 206, type, java.util.Arrays.copyOfRange(content, from, content.length));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
