/*
 * A single HttpServer on the loopback address handles every path through handle. That method turns
 * a POST under /api/ into a JSON reply, which api builds from the loaded data, and it sends files
 * for a GET under /images/ or /apk/. The data file is read once, and after that the books,
 * banners, sections and comments are only read. The app_config in the settings can be changed by
 * setConfig, and it is read and copied under a lock on settings. Requests run on a cached pool of
 * daemon threads, so guest logins are numbered in a synchronized method, and reports and users go
 * into concurrent collections.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Stand-in for the app's server (http://HOST/api/), which can't be had: a small HTTP server on the
 * JDK's com.sun.net.httpserver that works from its own data file, stubs/backend/data.json (books with
 * their chapters, banners, home sections, comments, and its settings with the users' app_config).
 * POST /api/... answers {code (1 = ok), message, data}; the report endpoints record the form fields
 * they get (see {@link #reports}) and answer the Report flags from the settings. GET / answers the
 * app's host probe, GET /images/NAME and GET /apk/NAME serve the files that the data names.
 * Tests: {@code Server.start()} ... {@code stop()}; by hand: see README, "Backend replacement".
 */
public final class Server {
    public static final String DATA = "stubs/backend/data.json";

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject settings;
    private final JsonArray books;
    private final JsonObject data;
    private final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<>();
    private final List<JsonObject> users = new CopyOnWriteArrayList<>();

    private Server(int port, JsonObject data) throws IOException {
        this.data = data;
        this.settings = data.getAsJsonObject("settings");
        this.books = data.getAsJsonArray("books");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the port that the data's settings name (the one the app's data points at). */
    public static Server start() throws IOException {
        JsonObject data = load(Paths.get(DATA));
        return new Server(data.getAsJsonObject("settings").get("port").getAsInt(), data);
    }

    public static Server start(int port) throws IOException {
        return new Server(port, load(Paths.get(DATA)));
    }

    public static Server start(int port, Path dataFile) throws IOException {
        return new Server(port, load(dataFile));
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The form fields that each call of a report endpoint (e.g. "ad/ad_click") brought, oldest first. */
    public List<Map<String, String>> reports(String endpoint) {
        return new ArrayList<>(reports.getOrDefault(endpoint, Collections.emptyList()));
    }

    /** The users that user/guest_login created, oldest first. */
    public List<JsonObject> users() {
        return new ArrayList<>(users);
    }

    /** Changes one app_config setting (e.g. "online_content_enabled", "limit_ad") for later answers. */
    public void setConfig(String name, String value) {
        synchronized (settings) {
            settings.getAsJsonObject("app_config").addProperty(name, value);
        }
    }

    public static void main(String[] args) throws Exception {
        JsonObject data = load(Paths.get(args.length > 1 ? args[1] : DATA));
        int port = args.length > 0 ? Integer.parseInt(args[0]) : data.getAsJsonObject("settings").get("port").getAsInt();
        Server server = new Server(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("backend on http://127.0.0.1:" + server.port() + "/ (Ctrl-C stops it)");
        new CountDownLatch(1).await();
    }

    private static JsonObject load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/api/") && "POST".equals(method)) {
                JsonObject reply = api(path.substring("/api/".length()), form(ex), base(ex));
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        new Gson().toJson(reply == null ? fail("no such endpoint") : reply));
            } else if (!"GET".equals(method)) {
                send(ex, 405, "text/plain", "method not allowed");
            } else if ("/".equals(path)) {
                send(ex, 200, "text/plain", "ok");
            } else if (path.startsWith("/images/")) {
                file(ex, str(settings, "image_dir"), path.substring("/images/".length()), "image/webp");
            } else if (path.startsWith("/apk/")) {
                file(ex, str(settings, "apk_dir"), path.substring("/apk/".length()),
                        "application/vnd.android.package-archive");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String endpoint, Map<String, String> form, String base) {
        switch (endpoint) {
            case "user/guest_login":
                return ok(guestLogin(form, base));
            case "user/new_index_list":
                return ok(indexList(base));
            case "user/cartoon_like":
                return ok(list(select(b -> true, "read", 0, num(settings, "like_size")), base));
            case "user/cartoon_blood_list":
                return ok(list(select(inCategory(str(settings, "blood_category")), null, 0, Integer.MAX_VALUE), base));
            case "user/cartoon_cate": {
                JsonObject orders = settings.getAsJsonObject("orders");
                String type = form.getOrDefault("data_type", "");
                int size = parse(form.get("page_size"), num(settings, "page_size"));
                int page = Math.max(1, parse(form.get("page"), 1));
                List<JsonObject> found = select(inCategory(form.getOrDefault("category", "")),
                        orders.has(type) ? orders.get(type).getAsString() : null, (page - 1) * size, size);
                return ok(list(found, base));
            }
            case "user/cartoon_detail": {
                JsonObject book = book(form.get("book_id"));
                return book == null ? fail("book not found") : ok(detail(book, base));
            }
            case "user/cartoon_chapter":
                return chapter(form.get("book_id"), form.get("chapter_id"), base);
            case "content/report_data":
            case "ad/report_impressions":
            case "ad/ad_click":
            case "risk/report": {
                record(endpoint, form);
                JsonObject report = new JsonObject();
                report.addProperty("limit_ad", config("limit_ad"));
                report.addProperty("virtual_advert", config("virtual_advert"));
                return ok(report);
            }
            case "local_video_ad_play/report":
                record(endpoint, form);
                return ok(JsonNull.INSTANCE);
            default:
                return null;
        }
    }

    private synchronized JsonObject guestLogin(Map<String, String> form, String base) {
        int n = users.size();
        JsonArray nicknames = settings.getAsJsonArray("nicknames");
        JsonArray avatars = settings.getAsJsonArray("avatars");
        JsonObject user = new JsonObject();
        user.addProperty("userid", String.valueOf(num(settings, "first_user_id") + n));
        user.addProperty("nickname", nicknames.get(n % nicknames.size()).getAsString());
        user.addProperty("avatar", image(base, avatars.get(n % avatars.size()).getAsString()));
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("portal_credential", UUID.randomUUID().toString());
        synchronized (settings) {
            user.add("app_config", settings.getAsJsonObject("app_config").deepCopy());
        }
        JsonObject stored = user.deepCopy();
        stored.addProperty("device_json", form.getOrDefault("device_json", ""));
        users.add(stored);
        return user;
    }

    private JsonObject indexList(String base) {
        JsonArray banners = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject book = book(str(b, "book_id"));
            if (book == null) continue;
            JsonObject banner = cartoon(book, base);
            banner.addProperty("img_url", image(base, str(b, "img_url")));
            banner.addProperty("width", str(b, "width"));
            banner.addProperty("height", str(b, "height"));
            banners.add(banner);
        }
        JsonObject bannerBox = new JsonObject();
        bannerBox.add("banners", banners);
        JsonArray sections = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String key : new String[] {"item_category", "type", "title", "is_more", "style", "categorys"}) {
                if (s.has(key)) item.add(key, s.get(key).deepCopy());
            }
            item.add("list", list(select(inCategory(str(s, "category")), str(s, "order"), 0, num(s, "size")), base)
                    .get("list"));
            sections.add(item);
        }
        JsonObject index = new JsonObject();
        index.add("banners", bannerBox);
        index.add("book_list", sections);
        return index;
    }

    private JsonObject detail(JsonObject book, String base) {
        JsonObject d = new JsonObject();
        for (String key : new String[] {"id", "title", "intro", "read"}) d.addProperty(key, str(book, key));
        d.addProperty("cover", image(base, str(book, "cover")));
        JsonArray comments = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            String owner = str(c, "book_id");
            if (!owner.isEmpty() && !owner.equals(str(book, "id"))) continue;
            JsonObject chat = new JsonObject();
            for (String key : new String[] {"name", "content", "addTime"}) chat.addProperty(key, str(c, key));
            chat.addProperty("avatar", image(base, str(c, "avatar")));
            comments.add(chat);
        }
        d.add("comment", comments);
        JsonArray chapters = new JsonArray();
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject chapter = new JsonObject();
            chapter.addProperty("book_id", str(book, "id"));
            chapter.addProperty("id", str(c, "id"));
            chapter.addProperty("chapter_name", str(c, "name"));
            chapter.addProperty("chaptercover", image(base, str(book, "cover")));
            chapter.addProperty("free", str(c, "free"));
            chapters.add(chapter);
        }
        d.add("chapters", chapters);
        d.add("category", book.get("category").deepCopy());
        return d;
    }

    private JsonObject chapter(String bookId, String chapterId, String base) {
        JsonObject book = book(bookId);
        if (book == null) return fail("book not found");
        JsonArray chapters = book.getAsJsonArray("chapters");
        for (int i = 0; i < chapters.size(); i++) {
            JsonObject c = chapters.get(i).getAsJsonObject();
            if (!str(c, "id").equals(chapterId)) continue;
            JsonObject d = new JsonObject();
            if (i + 1 < chapters.size()) {
                JsonObject next = chapters.get(i + 1).getAsJsonObject();
                d.addProperty("next_chapter_title", str(next, "name"));
                d.addProperty("next_chapter_id", str(next, "id"));
            }
            JsonArray images = new JsonArray();
            for (JsonElement img : c.getAsJsonArray("images")) {
                JsonObject page = new JsonObject();
                page.addProperty("img_path", image(base, img.getAsString()));
                images.add(page);
            }
            d.add("list", images);
            return ok(d);
        }
        return fail("chapter not found");
    }

    /** The books that pass the filter, ordered by a field (highest first; none keeps the data's order), paged. */
    private List<JsonObject> select(Predicate<JsonObject> filter, String orderBy, int skip, int size) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : books) {
            if (filter.test(e.getAsJsonObject())) found.add(e.getAsJsonObject());
        }
        if (orderBy != null && !orderBy.isEmpty()) {
            Comparator<JsonObject> order = (a, b) -> {
                String x = str(a, orderBy), y = str(b, orderBy);
                try {
                    return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
                } catch (NumberFormatException notNumbers) {
                    return x.compareTo(y);
                }
            };
            found.sort(order.reversed());
        }
        if (skip >= found.size()) return new ArrayList<>();
        return found.subList(skip, Math.min(found.size(), skip + Math.max(0, size)));
    }

    private static Predicate<JsonObject> inCategory(String category) {
        return book -> {
            if (category == null || category.isEmpty()) return true;
            for (JsonElement c : book.getAsJsonArray("category")) {
                if (category.equals(str(c.getAsJsonObject(), "title"))) return true;
            }
            return false;
        };
    }

    private JsonObject book(String id) {
        for (JsonElement e : books) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** {list: [CartoonItem]} */
    private JsonObject list(List<JsonObject> found, String base) {
        JsonArray items = new JsonArray();
        for (JsonObject book : found) items.add(cartoon(book, base));
        JsonObject list = new JsonObject();
        list.add("list", items);
        return list;
    }

    /** A book as CartoonItem (and the common fields of Banners). */
    private JsonObject cartoon(JsonObject book, String base) {
        JsonObject item = new JsonObject();
        for (String key : new String[] {"id", "title", "intro", "hot_const", "star", "type", "free_num", "addtime"}) {
            item.addProperty(key, str(book, key));
        }
        item.addProperty("cover", image(base, str(book, "cover")));
        item.addProperty("crosswise_img", image(base, str(book, "crosswise_img")));
        item.addProperty("chapters", String.valueOf(book.getAsJsonArray("chapters").size()));
        item.add("category", book.get("category").deepCopy());
        return item;
    }

    private String config(String name) {
        synchronized (settings) {
            return str(settings.getAsJsonObject("app_config"), name);
        }
    }

    private void record(String endpoint, Map<String, String> form) {
        reports.computeIfAbsent(endpoint, k -> new CopyOnWriteArrayList<>()).add(Collections.unmodifiableMap(form));
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("message", "ok");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", message);
        return reply;
    }

    /** The form fields of the query and of an x-www-form-urlencoded body. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[] {query, body}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** http://HOST as the client addressed this server, so the URLs it hands out reach it back. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
    }

    private static String image(String base, String name) {
        return name == null || name.isEmpty() ? "" : base + "/images/" + name;
    }

    private static void file(HttpExchange ex, String dir, String name, String type) throws IOException {
        File file = new File(dir, new File(name).getName());
        if (name.isEmpty() || !file.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }
}
