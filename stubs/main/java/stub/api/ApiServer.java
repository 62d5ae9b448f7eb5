// Stands in for the game's API server (the cafe API that glink's Requests and GRequests call),
// which is not rebuilt here: a small HTTP server on 127.0.0.1 that serves a cafe loaded from JSON.
package stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import stub.signin.SignInService;

/**
 * Serves the cafe of a data file (see examples/glink-sample.json) in both API flavours: REST paths
 * under /v1 and .json paths under /global. It also draws the images its data points at
 * (/images/WxH/name.png or .gif), counts play logs (POST /playlog) and keeps written articles.
 * Tokens are checked with {@link SignInService}: a members-only cafe answers 401 LOGIN_REQUIRED
 * without a token of a known account, and a closed account's token gets 403 CLOSED_MEMBER.
 */
public class ApiServer {

    static class Data {
        Cafe cafe;
        List<MenuData> menus = new ArrayList<>();
        List<ArticleData> articles = new ArrayList<>();
        List<Account> accounts = new ArrayList<>();
    }

    static class Cafe {
        String name;
        boolean membersOnly;
    }

    static class MenuData {
        int id;
        String name;
        String type;
    }

    static class ArticleData {
        int id;
        int menuId;
        String subject;
        String writeDate;
        String content;
        List<Image> images = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
    }

    static class Image {
        String url;
        String gifUrl;
        int width;
        int height;
        String error;
    }

    static class Video {
        String vid;
        String thumbnail;
        String playUrl;
        boolean encodingDone;
        String error;
    }

    static class Account {
        String name;
        boolean closed;
    }

    /**
     * An answer: HTTP status and JSON body.
     */
    private static class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final Gson GSON = new Gson();

    private final Data data;
    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, Integer> playLogs = new HashMap<>();
    private final List<String> requestPaths = new ArrayList<>();

    private ApiServer(JsonObject json, int port) throws IOException {
        data = GSON.fromJson(json, Data.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /**
     * Serves the data file at jsonPath on a free port.
     */
    public static ApiServer start(String jsonPath) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(jsonPath), StandardCharsets.UTF_8)) {
            return start(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public static ApiServer start(JsonObject data) throws IOException {
        return start(data, 0);
    }

    /**
     * Serves data on the given port (0: a free one).
     */
    public static ApiServer start(JsonObject data, int port) throws IOException {
        return new ApiServer(data, port);
    }

    /**
     * A port nothing listens on now, for a server started later.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /**
     * "http://127.0.0.1:PORT", what GlinkConfig.apiBaseUrl points at.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public synchronized int playLogCount(String vid) {
        Integer count = playLogs.get(vid);
        return count == null ? 0 : count;
    }

    /**
     * The paths of all requests received so far, in order.
     */
    public synchronized List<String> getRequestPaths() {
        return new ArrayList<>(requestPaths);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requestPaths.add(path);
        Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }

        if (path.startsWith("/images/")) {
            byte[] image = drawImage(path);
            if (image != null) {
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".gif") ? "image/gif" : "image/png");
                send(exchange, 200, image);
                return;
            }
        }
        String[] parts = path.split("/");
        String call = route(exchange.getRequestMethod(), path, parts, params);
        Answer answer;
        if (call == null) {
            answer = error(404, "NOT_FOUND", "There is no such page.");
        } else if (call.equals("playlog")) {
            String vid = params.get("vid");
            playLogs.put(vid, playLogCount(vid) + 1);
            answer = new Answer(200, new JsonObject());
        } else {
            // The menus are public, so glink opens a members-only cafe's first menu and its cafe call asks for login.
            answer = call.equals("menus") ? null : checkAccount(exchange.getRequestHeaders().getFirst("Authorization"));
            if (answer == null) {
                answer = answer(call, params);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, answer.status, GSON.toJson(answer.body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Turns a path of either flavour into the name of its call, putting path arguments into params.
     */
    private static String route(String method, String path, String[] parts, Map<String, String> params) {
        boolean post = "POST".equals(method);
        if (path.equals("/playlog") && post) {
            return "playlog";
        }
        if (path.startsWith("/v1/")) {
            // parts: "", "v1", ...
            if (post) {
                return path.equals("/v1/articles") ? "write" : null;
            }
            if (path.equals("/v1/cafe") || path.equals("/v1/menus")) {
                return parts[2];
            }
            if (path.equals("/v1/articles")) {
                params.put("menuId", "-1");
                return "articles";
            }
            if (parts.length == 5 && parts[2].equals("menus") && parts[4].equals("articles")) {
                params.put("menuId", parts[3]);
                return "articles";
            }
            if (parts.length == 4 && parts[2].equals("articles")) {
                params.put("articleId", parts[3]);
                return "article";
            }
            if (parts.length == 4 && parts[2].equals("media") && (parts[3].equals("photos") || parts[3].equals("videos"))) {
                return parts[3];
            }
            if (parts.length == 5 && parts[2].equals("videos") && parts[4].equals("play-url")) {
                params.put("vid", parts[3]);
                return "playUrl";
            }
            return null;
        }
        if (path.startsWith("/global/") && parts.length == 3 && parts[2].endsWith(".json")) {
            String name = parts[2].substring(0, parts[2].length() - ".json".length());
            if (post) {
                return name.equals("write") ? "write" : null;
            }
            switch (name) {
                case "cafe":
                case "menus":
                case "articles":
                case "article":
                case "photos":
                case "videos":
                    return name;
                case "play_url":
                    return "playUrl";
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * The error the caller's token calls for, or null when it may go on.
     */
    private Answer checkAccount(String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        String name = SignInService.accountOf(token);
        Account account = null;
        for (Account a : data.accounts) {
            if (a.name.equals(name)) {
                account = a;
            }
        }
        if (account != null && account.closed) {
            return error(403, "CLOSED_MEMBER", "This account has been closed. Log out to continue.");
        }
        if (data.cafe.membersOnly && account == null) {
            return error(401, "LOGIN_REQUIRED", "Only members can see this cafe. Please log in.");
        }
        return null;
    }

    private Answer answer(String call, Map<String, String> params) {
        switch (call) {
            case "cafe": {
                JsonObject body = new JsonObject();
                body.add("cafe", GSON.toJsonTree(data.cafe));
                return new Answer(200, body);
            }
            case "menus": {
                JsonArray menus = new JsonArray();
                for (MenuData menu : data.menus) {
                    JsonObject item = new JsonObject();
                    item.addProperty("menuId", menu.id);
                    item.addProperty("menuName", menu.name);
                    item.addProperty("type", menu.type);
                    menus.add(item);
                }
                JsonObject metadata = new JsonObject();
                metadata.addProperty("allPosts", data.articles.size());
                JsonObject body = new JsonObject();
                body.add("metadata", metadata);
                body.add("menus", menus);
                return new Answer(200, body);
            }
            case "articles": {
                int menuId = Integer.parseInt(params.get("menuId"));
                JsonArray articles = new JsonArray();
                for (ArticleData article : newestFirst()) {
                    if (menuId == -1 || article.menuId == menuId) {
                        articles.add(articleJson(article));
                    }
                }
                JsonObject body = new JsonObject();
                body.add("articles", articles);
                return new Answer(200, body);
            }
            case "article": {
                ArticleData article = findArticle(Integer.parseInt(params.get("articleId")));
                if (article == null) {
                    return error(404, "NOT_FOUND", "The post has been deleted.");
                }
                return new Answer(200, articleJson(article));
            }
            case "photos":
            case "videos":
                return mediaPage(call.equals("videos"), Integer.parseInt(params.get("size")),
                        Integer.parseInt(params.get("lastArticleId")), Integer.parseInt(params.get("lastAttachId")));
            case "playUrl": {
                Video video = findVideo(params.get("vid"));
                if (video == null) {
                    return error(404, "NOT_FOUND", "The video has been deleted.");
                }
                JsonObject body = new JsonObject();
                body.addProperty("isEncodingComplete", video.encodingDone);
                if (video.encodingDone) {
                    body.addProperty("playUrl", resolve(video.playUrl));
                }
                return new Answer(200, body);
            }
            case "write": {
                ArticleData article = new ArticleData();
                int menuId = Integer.parseInt(params.get("menuId"));
                article.menuId = menuId == -1 ? data.menus.get(0).id : menuId;
                article.subject = params.get("subject");
                article.content = params.get("content");
                article.writeDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
                for (ArticleData a : data.articles) {
                    article.id = Math.max(article.id, a.id);
                }
                article.id += 1;
                data.articles.add(article);
                return new Answer(200, articleJson(article));
            }
            default:
                return error(404, "NOT_FOUND", "There is no such page.");
        }
    }

    /**
     * The photos or videos of all articles, newest article first and in attach order within one,
     * after the (lastArticleId, lastAttachId) cursor (-1: from the start), at most size of them.
     */
    private Answer mediaPage(boolean videos, int size, int lastArticleId, int lastAttachId) {
        JsonArray items = new JsonArray();
        boolean isLast = true;
        int cursorArticle = lastArticleId;
        int cursorAttach = lastAttachId;
        for (ArticleData article : newestFirst()) {
            int count = videos ? article.videos.size() : article.images.size();
            for (int i = 0; i < count; i++) {
                int attachId = i + 1;
                boolean after = lastArticleId < 0 || article.id < lastArticleId
                        || (article.id == lastArticleId && attachId > lastAttachId);
                if (!after) {
                    continue;
                }
                if (items.size() == size) {
                    isLast = false;
                    break;
                }
                JsonObject item = new JsonObject();
                item.addProperty("articleId", article.id);
                item.addProperty("attachId", attachId);
                item.addProperty("subject", article.subject);
                item.addProperty("writeDate", article.writeDate);
                if (videos) {
                    Video video = article.videos.get(i);
                    item.addProperty("vid", video.vid);
                    item.addProperty("logoImage", resolve(video.thumbnail));
                    item.addProperty("error", video.error);
                } else {
                    Image image = article.images.get(i);
                    item.addProperty("url", resolve(image.url));
                    item.addProperty("gif", image.gifUrl != null);
                    item.addProperty("gifUrl", resolve(image.gifUrl));
                    item.addProperty("error", image.error);
                }
                items.add(item);
                cursorArticle = article.id;
                cursorAttach = attachId;
            }
            if (!isLast) {
                break;
            }
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("lastArticleId", cursorArticle);
        metadata.addProperty("lastAttachId", cursorAttach);
        metadata.addProperty("isLast", isLast);
        JsonObject body = new JsonObject();
        body.add("items", items);
        body.add("metadata", metadata);
        return new Answer(200, body);
    }

    private JsonObject articleJson(ArticleData article) {
        JsonObject json = new JsonObject();
        json.addProperty("articleId", article.id);
        json.addProperty("menuId", article.menuId);
        for (MenuData menu : data.menus) {
            if (menu.id == article.menuId) {
                json.addProperty("menuName", menu.name);
            }
        }
        json.addProperty("subject", article.subject);
        json.addProperty("content", article.content);
        json.addProperty("writeDate", article.writeDate);
        JsonArray images = new JsonArray();
        for (Image image : article.images) {
            JsonObject item = new JsonObject();
            item.addProperty("url", resolve(image.url));
            item.addProperty("gifUrl", resolve(image.gifUrl));
            item.addProperty("width", image.width);
            item.addProperty("height", image.height);
            images.add(item);
        }
        json.add("images", images);
        JsonArray videos = new JsonArray();
        for (Video video : article.videos) {
            JsonObject item = new JsonObject();
            item.addProperty("vid", video.vid);
            item.addProperty("thumbnail", resolve(video.thumbnail));
            videos.add(item);
        }
        json.add("videos", videos);
        return json;
    }

    private List<ArticleData> newestFirst() {
        List<ArticleData> list = new ArrayList<>(data.articles);
        Collections.sort(list, new Comparator<ArticleData>() {
            @Override
            public int compare(ArticleData a, ArticleData b) {
                return Integer.compare(b.id, a.id);
            }
        });
        return list;
    }

    private ArticleData findArticle(int id) {
        for (ArticleData article : data.articles) {
            if (article.id == id) {
                return article;
            }
        }
        return null;
    }

    private Video findVideo(String vid) {
        for (ArticleData article : data.articles) {
            for (Video video : article.videos) {
                if (video.vid.equals(vid)) {
                    return video;
                }
            }
        }
        return null;
    }

    /**
     * A path of the data ("/images/...") becomes a URL of this server; full URLs stay.
     */
    private String resolve(String url) {
        return url != null && url.startsWith("/") ? baseUrl + url : url;
    }

    private static Answer error(int status, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new Answer(status, body);
    }

    private static Map<String, String> parseParams(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * /images/WxH/name.png or .gif: an image of that size in one colour made from name. Null for
     * any other path.
     */
    private static byte[] drawImage(String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 4 || !parts[3].matches(".+\\.(png|gif)") || !parts[2].matches("\\d+x\\d+")) {
            return null;
        }
        String[] size = parts[2].split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(parts[3].hashCode() & 0xffffff));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, parts[3].substring(parts[3].length() - 3), out);
        return out.toByteArray();
    }
}
