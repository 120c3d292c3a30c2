package contentserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for the outside content API server, which can't be had. A small HTTP server (the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1) over an in-memory store seeded from the class path
 * resource content.json (stubs/data/content.json) or a given file. It does the real work over what it
 * holds: look-up by id, type, text, category, region, owner and bounding box, paging, suggestions,
 * create/update/delete of the user's own content, registration and password login issuing random
 * session tokens, follow/block, feeds, challenge sign-up and leaderboards, placeholder PNG images and
 * image uploads. The app's SDK (com.zendelix.sdk) talks to it with OkHttp and Jackson.
 *
 * <p>Contract. Base URL http://127.0.0.1:PORT/api/; JSON in UTF-8 unless said; errors answer
 * {"error":"..."} with 400, 401, 403, 404 or 409; paging parameters count (default 10) and startIndex
 * (default 0). "Bearer" means the header {@code Authorization: Bearer <token>}; without it, or with a
 * token that no longer works, such an endpoint answers 401. Private items (visibility "private") are
 * seen only by their owner (meta.author.id); deleted items by nobody. An "ids answer" is
 * {"ids":[...page...],"count":totalMatches,"startIndex":i}.
 * <pre>
 *  1 GET contents/{id[,id...]}?display=snippet|full   {"contents":[...]} in the order asked, unknown ids
 *        left out; snippet (default) keeps id, type, title, category, point, bbox, primaryImage, regionId,
 *        meta, length, duration, ascent, descent, ranking, rating, label, state
 *  2 GET contents/ids?type=a,b&amp;q&amp;bbox=west,south,east,north&amp;category&amp;region&amp;owner&amp;sort=title|-createdAt|ranking
 *        ids answer; q matches title and description (case-insensitive); category matches the category
 *        and those below it in the stored trees; ranking sorts best first; no sort keeps store order;
 *        plus "filterSuggestions": [{title,parameters:[{name:"category",value,type:"singleValue"}],active,count}],
 *        one per category of the items found without the category filter, the asked category active
 *  3 GET search/suggest?q&amp;type=ooi|location|coordinate&amp;count   {"suggestions":[...]}:
 *        {title,type:"OOI",id,ooiType,point}, {title,type:"LOCATION",point,bbox}, {title,type:"COORDINATE",point}
 *        (q "lat,lon"); several types may be given comma-separated; no type = ooi + location
 *  4 GET routing/tree/{ooiType}, GET category/tree/{ooiType}   the stored tree {id,title,children:[...]}, 404 if none
 *  5 GET project/contenttypes   [{type,title,pluralTitle}]
 *    GET project/menu           [{id,title,type,icon,page?,url?}] (entries of type "page" get the page's url)
 *    GET project/pages          [{name,title,url}] with url = base URL + "project/page/{name}"
 *    GET project/page/{name}    text/html page built from the stored title and text
 *  6 GET platform/waypointicons  [{id,title,icon}]
 *  7 GET weather/{regionId}      the stored forecast {regionId,title,issuedAt,days:[...]}, 404 if none
 *    GET avalanche/reports?region=id   {"reports":[...]} (all when no region)
 *  8 GET adscampaign/placement?zone&amp;contentId&amp;regionId&amp;types&amp;count&amp;startIndex   ids answer: public
 *        items of those types (all when none), in regionId when given, never contentId, ranking desc
 *        (zone is accepted and names the slot only)
 *  9 POST community/register {"email","password","name"}   201 session; 409 email taken; 400 missing field
 *    POST community/login {"email","password"}   200 session or 401
 *        session = {"token","userId","username","expiresAt"} (expiresAt ISO-8601, 30 days)
 *    GET community/session (Bearer)    the user's profile (with email, without password)
 *    POST community/logout (Bearer)    204; the token stops working
 * 10 POST community/contents (Bearer, item with "type")   201 the stored item with a new id, meta.author =
 *        {id,name} of the caller, meta.timestamp.createdAt/lastModifiedAt; visibility "private" unless
 *        the body says "public"
 *    PUT community/contents/{id} (Bearer)   200 the item replaced by the body (id, author, createdAt kept;
 *        type and visibility kept when the body has none); 403 not the owner; 404 unknown or deleted
 *    DELETE community/contents/{id} (Bearer)   204, the item is marked deleted; 403; 404
 *    GET community/contents/ids?owner=me|userId (Bearer; default me) plus the filters of 2   ids answer
 * 11 GET community/feed/{user|organization}/{id}?count&amp;startIndex   {"items":[{"id":"activity-{contentId}",
 *        "type":"activity","content":{"id","type","title"},"createdAt"}],"count","startIndex"}: the
 *        owner's public content, newest first; 404 unknown owner
 * 12 POST community/social/{follow|unfollow|block|unblock|removeFollower}/{userId} (Bearer)   204;
 *        404 unknown user; 400 oneself. block also ends following both ways; removeFollower ends the
 *        user's following of the caller
 *    GET community/social/{following|followers|blocked}/{userId|me} (Bearer)   ids answer (blocked: own only, else 403)
 *    GET community/social/feed?count&amp;startIndex&amp;lastId (Bearer)   feed answer as in 11 from the users the
 *        caller follows, newest first; with lastId (an activity id or content id) the page after that item
 * 13 POST community/challenges/{id}/signup (Bearer, {"acceptTerms":true})   200
 *        {"challengeId","userId","signedUp":true}; 400 terms not accepted; 404 unknown challenge
 *    GET community/challenges/{id}/leaderboard?count&amp;startIndex   {"entries":[{"rank","user":{"id","name"},
 *        "value"}],"count","startIndex"}: stored participants plus signed-up users (value 0), value desc,
 *        equal values share a rank
 * 14 GET community/recommendations/foryou?count (Bearer optional)   {"title","recommendedContents":[{"id"}],
 *        "primaryImage":{"id"},"meta":{"timestamp":{"createdAt"}}}: best-ranked public tours the caller neither
 *        owns nor has in a list; image is the first of them that has a primary image (left out if none)
 * 15 GET images/{id}?width&amp;height   image/png, one colour derived from the id (default 64x64); an uploaded
 *        image answers its own bytes and media type
 *    POST community/images (Bearer, PNG or JPEG bytes)   201 {"id"}; 400 for other bytes
 * 16 GET carousel   the stored carousel {title,items:[...]}
 *    GET community/users/{id}   the public profile (no email, no password); 404 unknown
 * </pre>
 */
public final class ContentServer {

    private static final Set<String> SNIPPET_FIELDS = new LinkedHashSet<>(Arrays.asList("id", "type", "title",
            "category", "point", "bbox", "primaryImage", "regionId", "meta", "length", "duration", "ascent",
            "descent", "ranking", "rating", "label", "state"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final ObjectMapper mapper = new ObjectMapper();
    private final String baseUrl;

    private ContentServer(int port, InputStream data) throws IOException {
        store = new Store(mapper, data);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/api/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /** Starts the server on the port (0 = any free port), seeded from the class path resource content.json. */
    public static ContentServer start(int port) throws IOException {
        try (InputStream data = ContentServer.class.getClassLoader().getResourceAsStream("content.json")) {
            if (data == null) {
                throw new IOException("content.json is not on the class path");
            }
            return new ContentServer(port, data);
        }
    }

    /** Starts the server on the port (0 = any free port), seeded from the given data file. */
    public static ContentServer start(int port, Path dataFile) throws IOException {
        try (InputStream data = Files.newInputStream(dataFile)) {
            return new ContentServer(port, data);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Arguments: [port (default 8080)] [data file (default: content.json on the class path)]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ContentServer server = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println(server.getBaseUrl());
        Thread.currentThread().join();
    }

    // HTTP plumbing

    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private record Answer(int status, String mediaType, byte[] body) {
    }

    private final class Req {
        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final String token;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String raw = exchange.getRequestURI().getRawPath().substring("/api/".length());
            for (String segment : raw.split("/")) {
                if (!segment.isEmpty()) {
                    path.add(decode(segment.replace("+", "%2B")));
                }
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1)).trim();
                    if (!value.isEmpty()) {
                        query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), value);
                    }
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        }

        /** True when the method is the one given and the path matches; "*" stands for any one segment. */
        boolean is(String verb, String... pattern) {
            if (!method.equals(verb) || path.size() != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(path.get(i))) {
                    return false;
                }
            }
            return true;
        }

        String seg(int i) {
            return path.get(i);
        }

        String q(String name) {
            return query.get(name);
        }

        int num(String name, int fallback) {
            String value = query.get(name);
            if (value == null) {
                return fallback;
            }
            try {
                int n = Integer.parseInt(value);
                if (n < 0) {
                    throw new NumberFormatException();
                }
                return n;
            } catch (NumberFormatException e) {
                throw new ApiError(400, name + " must be a whole number of 0 or more");
            }
        }

        Set<String> list(String name) {
            String value = query.get(name);
            if (value == null) {
                return null;
            }
            Set<String> values = new LinkedHashSet<>();
            for (String v : value.split(",")) {
                if (!v.isBlank()) {
                    values.add(v.trim());
                }
            }
            return values.isEmpty() ? null : values;
        }

        /** The caller's user id, or null when no live token is given. */
        String caller() {
            return store.userOf(token);
        }

        String needCaller() {
            String caller = caller();
            if (caller == null) {
                throw new ApiError(401, "sign-in required");
            }
            return caller;
        }

        ObjectNode json() {
            try {
                JsonNode node = body.length == 0 ? null : mapper.readTree(body);
                if (node instanceof ObjectNode object) {
                    return object;
                }
            } catch (IOException ignored) {
                // answered below
            }
            throw new ApiError(400, "the body must be a JSON object");
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Req req = new Req(exchange);
            synchronized (store) {
                answer = route(req);
            }
        } catch (ApiError e) {
            answer = json(e.status, mapper.createObjectNode().put("error", e.getMessage()));
        } catch (RuntimeException e) {
            answer = json(500, mapper.createObjectNode().put("error", String.valueOf(e)));
        }
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer.body == null) {
                exchange.sendResponseHeaders(answer.status, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", answer.mediaType);
                exchange.sendResponseHeaders(answer.status, answer.body.length);
                out.write(answer.body);
            }
        }
    }

    private Answer json(int status, Object value) {
        try {
            return new Answer(status, "application/json; charset=utf-8", mapper.writeValueAsBytes(value));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Answer ok(Object value) {
        return json(200, value);
    }

    private static Answer noContent() {
        return new Answer(204, null, null);
    }

    private static JsonNode found(JsonNode node, String what) {
        if (node == null || node.isMissingNode() || node.isNull()) {
            throw new ApiError(404, what + " not found");
        }
        return node;
    }

    // Routes

    private Answer route(Req r) {
        if (r.is("GET", "contents", "ids")) return ok(contentIds(r, r.caller(), r.q("owner")));
        if (r.is("GET", "contents", "*")) return ok(contents(r));
        if (r.is("GET", "search", "suggest")) return ok(suggest(r));
        if (r.is("GET", "routing", "tree", "*")) return ok(found(store.root.path("routingTrees").get(r.seg(2)), "tree"));
        if (r.is("GET", "category", "tree", "*")) return ok(found(store.root.path("categoryTrees").get(r.seg(2)), "tree"));
        if (r.is("GET", "project", "contenttypes")) return ok(store.root.path("project").path("contentTypes"));
        if (r.is("GET", "project", "menu")) return ok(menu());
        if (r.is("GET", "project", "pages")) return ok(pages());
        if (r.is("GET", "project", "page", "*")) return page(r.seg(2));
        if (r.is("GET", "platform", "waypointicons")) return ok(store.root.path("waypointIcons"));
        if (r.is("GET", "weather", "*")) return ok(found(store.root.path("weather").get(r.seg(1)), "forecast"));
        if (r.is("GET", "avalanche", "reports")) return ok(avalancheReports(r.q("region")));
        if (r.is("GET", "adscampaign", "placement")) return ok(placement(r));
        if (r.is("GET", "carousel")) return ok(store.root.path("carousel"));
        if (r.is("GET", "images", "*")) return image(r);
        if (!r.path.isEmpty() && r.seg(0).equals("community")) return community(r);
        throw new ApiError(404, "no such endpoint: " + r.method + " " + String.join("/", r.path));
    }

    private Answer community(Req r) {
        if (r.is("POST", "community", "register")) return register(r);
        if (r.is("POST", "community", "login")) return login(r);
        if (r.is("GET", "community", "session")) return ok(store.users.get(r.needCaller()).deepCopy().without("password"));
        if (r.is("POST", "community", "logout")) {
            r.needCaller();
            store.sessions.remove(r.token);
            return noContent();
        }
        if (r.is("GET", "community", "contents", "ids")) {
            String caller = r.needCaller();
            String owner = r.q("owner") == null || r.q("owner").equals("me") ? caller : r.q("owner");
            return ok(contentIds(r, caller, owner));
        }
        if (r.is("POST", "community", "contents")) return json(201, create(r.needCaller(), r.json()));
        if (r.is("PUT", "community", "contents", "*")) return ok(update(r.needCaller(), r.seg(2), r.json()));
        if (r.is("DELETE", "community", "contents", "*")) {
            ownItem(r.needCaller(), r.seg(2));
            store.deleted.add(r.seg(2));
            return noContent();
        }
        if (r.is("GET", "community", "feed", "*", "*")) return ok(ownerFeed(r));
        if (r.is("GET", "community", "social", "feed")) return ok(socialFeed(r));
        if (r.is("POST", "community", "social", "*", "*")) return social(r.needCaller(), r.seg(2), r.seg(3));
        if (r.is("GET", "community", "social", "*", "*")) return ok(relations(r));
        if (r.is("POST", "community", "challenges", "*", "signup")) return ok(signup(r));
        if (r.is("GET", "community", "challenges", "*", "leaderboard")) return ok(leaderboard(r));
        if (r.is("GET", "community", "recommendations", "foryou")) return ok(forYou(r));
        if (r.is("POST", "community", "images")) return upload(r);
        if (r.is("GET", "community", "users", "*")) {
            return ok(store.publicProfile((ObjectNode) found(store.users.get(r.seg(2)), "user")));
        }
        throw new ApiError(404, "no such endpoint: " + r.method + " " + String.join("/", r.path));
    }

    // 1, 2: contents

    private ObjectNode contents(Req r) {
        String display = r.q("display") == null ? "snippet" : r.q("display");
        if (!display.equals("snippet") && !display.equals("full")) {
            throw new ApiError(400, "display must be snippet or full");
        }
        String caller = r.caller();
        ArrayNode list = mapper.createArrayNode();
        for (String id : r.seg(1).split(",")) {
            ObjectNode item = store.visible(id.trim(), caller);
            if (item != null) {
                list.add(display.equals("full") ? item : snippet(item));
            }
        }
        return mapper.createObjectNode().set("contents", list);
    }

    private ObjectNode snippet(ObjectNode item) {
        ObjectNode snippet = mapper.createObjectNode();
        copy(item, snippet, SNIPPET_FIELDS.toArray(new String[0]));
        return snippet;
    }

    /** Copies the fields that the source has. */
    private static void copy(JsonNode from, ObjectNode to, String... fields) {
        for (String field : fields) {
            if (from.has(field)) {
                to.set(field, from.get(field));
            }
        }
    }

    private ObjectNode contentIds(Req r, String caller, String owner) {
        Set<String> types = r.list("type");
        String q = r.q("q") == null ? null : r.q("q").toLowerCase();
        double[] bbox = bbox(r.q("bbox"));
        Set<String> categories = r.q("category") == null ? null : store.categoryAndBelow(r.q("category"));
        String region = r.q("region");
        List<ObjectNode> hits = new ArrayList<>();
        List<ObjectNode> anyCategory = new ArrayList<>();
        for (ObjectNode item : store.items.values()) {
            if (store.visible(item.path("id").asText(), caller) == null
                    || (types != null && !types.contains(item.path("type").asText()))
                    || (q != null && !(lower(item, "title").contains(q) || lower(item, "description").contains(q)))
                    || (bbox != null && !inside(item.path("point"), bbox))
                    || (region != null && !region.equals(Store.text(item, "regionId")))
                    || (owner != null && !owner.equals(Store.owner(item)))) {
                continue;
            }
            anyCategory.add(item);
            if (categories == null || categories.contains(item.path("category").path("id").asText())) {
                hits.add(item);
            }
        }
        String sort = r.q("sort");
        if (sort != null) {
            switch (sort) {
                case "title" -> hits.sort(Comparator.comparing(i -> i.path("title").asText().toLowerCase()));
                case "-createdAt" -> hits.sort(Comparator.comparing(Store::createdAt).reversed());
                case "ranking" -> hits.sort(Comparator.comparingDouble((ObjectNode i) -> i.path("ranking").asDouble()).reversed());
                default -> throw new ApiError(400, "sort must be title, -createdAt or ranking");
            }
        }
        ObjectNode answer = idsAnswer(hits.stream().map(i -> i.path("id").asText()).toList(), r);
        answer.set("filterSuggestions", categorySuggestions(anyCategory, r.q("category")));
        return answer;
    }

    /** One suggestion per category of the items found without the category filter, the asked one active. */
    private ArrayNode categorySuggestions(List<ObjectNode> items, String category) {
        Map<String, ObjectNode> byId = new java.util.LinkedHashMap<>();
        for (ObjectNode item : items) {
            JsonNode itemCategory = item.path("category");
            String id = itemCategory.path("id").asText(null);
            if (id == null) {
                continue;
            }
            ObjectNode suggestion = byId.computeIfAbsent(id, key -> {
                ObjectNode created = mapper.createObjectNode();
                created.put("title", itemCategory.path("title").asText(key));
                created.putArray("parameters").addObject().put("name", "category").put("value", key).put("type", "singleValue");
                created.put("active", key.equals(category));
                created.put("count", 0);
                return created;
            });
            suggestion.put("count", suggestion.path("count").asInt() + 1);
        }
        ArrayNode suggestions = mapper.createArrayNode();
        byId.values().forEach(suggestions::add);
        return suggestions;
    }

    private ObjectNode idsAnswer(List<String> ids, Req r) {
        int start = r.num("startIndex", 0);
        ObjectNode answer = mapper.createObjectNode();
        answer.set("ids", store.array(Store.slice(ids, start, r.num("count", 10))));
        answer.put("count", ids.size());
        answer.put("startIndex", start);
        return answer;
    }

    private static String lower(JsonNode item, String field) {
        return item.path(field).asText().toLowerCase();
    }

    /** west,south,east,north */
    private static double[] bbox(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            double[] box = new double[4];
            for (int i = 0; i < 4 && parts.length == 4; i++) {
                box[i] = Double.parseDouble(parts[i].trim());
            }
            if (parts.length == 4 && box[1] <= box[3]) {
                return box;
            }
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new ApiError(400, "bbox must be west,south,east,north");
    }

    private static boolean inside(JsonNode point, double[] box) {
        if (!point.has("lat") || !point.has("lon")) {
            return false;
        }
        double lat = point.path("lat").asDouble(), lon = point.path("lon").asDouble();
        boolean lonInside = box[0] <= box[2] ? lon >= box[0] && lon <= box[2] : lon >= box[0] || lon <= box[2];
        return lonInside && lat >= box[1] && lat <= box[3];
    }

    // 3: suggestions

    private ObjectNode suggest(Req r) {
        Set<String> types = r.list("type") == null ? Set.of("ooi", "location") : r.list("type");
        String q = r.q("q");
        if (q == null) {
            throw new ApiError(400, "q is required");
        }
        int count = r.num("count", 10);
        String needle = q.toLowerCase();
        String caller = r.caller();
        ArrayNode list = mapper.createArrayNode();
        for (String type : types) {
            switch (type) {
                case "ooi" -> {
                    for (ObjectNode item : store.items.values()) {
                        if (store.visible(item.path("id").asText(), caller) != null && lower(item, "title").contains(needle)) {
                            ObjectNode s = list.addObject().put("title", Store.text(item, "title")).put("type", "OOI");
                            s.put("id", Store.text(item, "id")).put("ooiType", Store.text(item, "type"));
                            copy(item, s, "point");
                        }
                    }
                }
                case "location" -> {
                    for (JsonNode place : store.root.path("locations")) {
                        if (lower(place, "title").contains(needle)) {
                            ObjectNode s = list.addObject().put("title", Store.text(place, "title")).put("type", "LOCATION");
                            copy(place, s, "point", "bbox");
                        }
                    }
                }
                case "coordinate" -> {
                    String[] parts = q.split(",");
                    try {
                        double lat = Double.parseDouble(parts[0].trim()), lon = Double.parseDouble(parts[1].trim());
                        if (parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lon) <= 180) {
                            ObjectNode s = list.addObject().put("title", String.format("%.5f, %.5f", lat, lon)).put("type", "COORDINATE");
                            s.putObject("point").put("lat", lat).put("lon", lon);
                        }
                    } catch (RuntimeException notACoordinate) {
                        // no coordinate suggestion
                    }
                }
                default -> throw new ApiError(400, "type must be ooi, location or coordinate");
            }
        }
        while (list.size() > count) {
            list.remove(list.size() - 1);
        }
        return mapper.createObjectNode().set("suggestions", list);
    }

    // 5: project pages

    private String pageUrl(String name) {
        return baseUrl + "project/page/" + name;
    }

    private ArrayNode menu() {
        ArrayNode menu = store.root.path("project").path("menu").deepCopy();
        for (JsonNode entry : menu) {
            if ("page".equals(Store.text(entry, "type"))) {
                ((ObjectNode) entry).put("url", pageUrl(entry.path("page").asText()));
            }
        }
        return menu;
    }

    private ArrayNode pages() {
        ArrayNode pages = mapper.createArrayNode();
        for (JsonNode page : store.root.path("project").path("pages")) {
            pages.addObject().put("name", Store.text(page, "name")).put("title", Store.text(page, "title"))
                    .put("url", pageUrl(page.path("name").asText()));
        }
        return pages;
    }

    private Answer page(String name) {
        for (JsonNode page : store.root.path("project").path("pages")) {
            if (name.equals(Store.text(page, "name"))) {
                StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                        .append(escape(page.path("title").asText())).append("</title></head>\n<body><h1>")
                        .append(escape(page.path("title").asText())).append("</h1>\n");
                for (String paragraph : page.path("text").asText().split("\n\\s*\n")) {
                    html.append("<p>").append(escape(paragraph.trim())).append("</p>\n");
                }
                html.append("</body></html>\n");
                return new Answer(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        throw new ApiError(404, "page not found");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // 7, 8: reports and placements

    private ObjectNode avalancheReports(String region) {
        ArrayNode reports = mapper.createArrayNode();
        for (JsonNode report : store.root.path("avalancheReports")) {
            if (region == null || region.equals(Store.text(report, "regionId"))) {
                reports.add(report);
            }
        }
        return mapper.createObjectNode().set("reports", reports);
    }

    private ObjectNode placement(Req r) {
        Set<String> types = r.list("types");
        String region = r.q("regionId"), exclude = r.q("contentId");
        List<ObjectNode> hits = new ArrayList<>();
        for (ObjectNode item : store.items.values()) {
            String id = item.path("id").asText();
            if (store.visible(id, null) != null && !id.equals(exclude)
                    && (types == null || types.contains(item.path("type").asText()))
                    && (region == null || region.equals(Store.text(item, "regionId")))) {
                hits.add(item);
            }
        }
        hits.sort(Comparator.comparingDouble((ObjectNode i) -> i.path("ranking").asDouble()).reversed());
        return idsAnswer(hits.stream().map(i -> i.path("id").asText()).toList(), r);
    }

    // 9: accounts

    private Answer register(Req r) {
        ObjectNode body = r.json();
        String email = Store.text(body, "email"), password = Store.text(body, "password"), name = Store.text(body, "name");
        if (email == null || email.isBlank() || password == null || password.isEmpty() || name == null || name.isBlank()) {
            throw new ApiError(400, "email, password and name are required");
        }
        if (store.userByEmail(email.trim()) != null) {
            throw new ApiError(409, "an account with this email exists");
        }
        ObjectNode user = mapper.createObjectNode();
        user.put("id", store.newId()).put("name", name.trim()).put("email", email.trim()).put("password", password);
        user.putObject("meta").putObject("timestamp").put("createdAt", now());
        store.users.put(user.path("id").asText(), user);
        return json(201, store.newSession(user));
    }

    private Answer login(Req r) {
        ObjectNode body = r.json();
        String email = Store.text(body, "email"), password = Store.text(body, "password");
        ObjectNode user = email == null ? null : store.userByEmail(email.trim());
        if (user == null || !user.path("password").asText().equals(password)) {
            throw new ApiError(401, "wrong email or password");
        }
        return ok(store.newSession(user));
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    // 10: the user's own content

    private ObjectNode create(String caller, ObjectNode item) {
        if (Store.text(item, "type") == null || item.path("type").asText().isBlank()) {
            throw new ApiError(400, "type is required");
        }
        String id = store.newId();
        item.put("id", id);
        if (!"public".equals(Store.text(item, "visibility"))) {
            item.put("visibility", "private");
        }
        ObjectNode meta = item.get("meta") instanceof ObjectNode m ? m : item.putObject("meta");
        meta.set("author", store.idAndName(caller, store.users.get(caller)));
        meta.putObject("timestamp").put("createdAt", now()).put("lastModifiedAt", now());
        store.items.put(id, item);
        return item;
    }

    private ObjectNode ownItem(String caller, String id) {
        ObjectNode item = store.items.get(id);
        if (item == null || store.deleted.contains(id)) {
            throw new ApiError(404, "content not found");
        }
        if (!caller.equals(Store.owner(item))) {
            throw new ApiError(403, "not the owner of this content");
        }
        return item;
    }

    private ObjectNode update(String caller, String id, ObjectNode item) {
        ObjectNode old = ownItem(caller, id);
        item.put("id", id);
        for (String kept : List.of("type", "visibility")) {
            if (Store.text(item, kept) == null) {
                item.set(kept, old.get(kept));
            }
        }
        ObjectNode meta = item.get("meta") instanceof ObjectNode m ? m : item.putObject("meta");
        meta.set("author", old.path("meta").path("author"));
        meta.putObject("timestamp").put("createdAt", old.path("meta").path("timestamp").path("createdAt").asText(now()))
                .put("lastModifiedAt", now());
        store.items.put(id, item);
        return item;
    }

    // 11, 12: feeds and social

    private ObjectNode activity(JsonNode item) {
        ObjectNode activity = mapper.createObjectNode();
        activity.put("id", "activity-" + item.path("id").asText()).put("type", "activity");
        activity.putObject("content").put("id", Store.text(item, "id")).put("type", Store.text(item, "type"))
                .put("title", Store.text(item, "title"));
        activity.put("createdAt", Store.createdAt(item).toString());
        return activity;
    }

    /** Activities of the public content of these owners, newest first. */
    private List<ObjectNode> activities(Set<String> owners) {
        List<ObjectNode> items = new ArrayList<>();
        for (ObjectNode item : store.items.values()) {
            if (store.visible(item.path("id").asText(), null) != null && owners.contains(Store.owner(item))) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparing(Store::createdAt).reversed());
        return items.stream().map(this::activity).toList();
    }

    private ObjectNode feedAnswer(List<ObjectNode> activities, int start, int count) {
        ObjectNode answer = mapper.createObjectNode();
        answer.putArray("items").addAll(Store.slice(activities, start, count));
        answer.put("count", activities.size());
        answer.put("startIndex", start);
        return answer;
    }

    private ObjectNode ownerFeed(Req r) {
        String ownerType = r.seg(2), id = r.seg(3);
        boolean known = switch (ownerType) {
            case "user" -> store.users.containsKey(id);
            case "organization" -> store.ofType(id, "organization") != null;
            default -> throw new ApiError(404, "owner type must be user or organization");
        };
        if (!known) {
            throw new ApiError(404, ownerType + " not found");
        }
        return feedAnswer(activities(Set.of(id)), r.num("startIndex", 0), r.num("count", 10));
    }

    private ObjectNode socialFeed(Req r) {
        List<ObjectNode> activities = activities(store.followingOf(r.needCaller()));
        int start = r.num("startIndex", 0);
        String lastId = r.q("lastId");
        if (lastId != null) {
            start = activities.size();
            for (int i = 0; i < activities.size(); i++) {
                JsonNode a = activities.get(i);
                if (lastId.equals(a.path("id").asText()) || lastId.equals(a.path("content").path("id").asText())) {
                    start = i + 1;
                }
            }
        }
        return feedAnswer(activities, start, r.num("count", 10));
    }

    private String knownUser(String caller, String userId) {
        String id = userId.equals("me") ? caller : userId;
        if (!store.users.containsKey(id)) {
            throw new ApiError(404, "user not found");
        }
        return id;
    }

    private Answer social(String caller, String action, String userId) {
        String other = knownUser(caller, userId);
        if (other.equals(caller)) {
            throw new ApiError(400, "not possible with oneself");
        }
        switch (action) {
            case "follow" -> store.followingOf(caller).add(other);
            case "unfollow" -> store.followingOf(caller).remove(other);
            case "block" -> {
                store.blockedBy(caller).add(other);
                store.followingOf(caller).remove(other);
                store.followingOf(other).remove(caller);
            }
            case "unblock" -> store.blockedBy(caller).remove(other);
            case "removeFollower" -> store.followingOf(other).remove(caller);
            default -> throw new ApiError(404, "no such social action: " + action);
        }
        return noContent();
    }

    private ObjectNode relations(Req r) {
        String caller = r.needCaller();
        String user = knownUser(caller, r.seg(3));
        List<String> ids = switch (r.seg(2)) {
            case "following" -> new ArrayList<>(store.followingOf(user));
            case "followers" -> store.followersOf(user);
            case "blocked" -> {
                if (!user.equals(caller)) {
                    throw new ApiError(403, "only the own blocked list can be read");
                }
                yield new ArrayList<>(store.blockedBy(user));
            }
            default -> throw new ApiError(404, "no such list: " + r.seg(2));
        };
        return idsAnswer(ids, r);
    }

    // 13: challenges

    private ObjectNode signup(Req r) {
        String caller = r.needCaller();
        String id = r.seg(2);
        if (store.ofType(id, "challenge") == null) {
            throw new ApiError(404, "challenge not found");
        }
        if (!r.json().path("acceptTerms").asBoolean(false)) {
            throw new ApiError(400, "the challenge's terms must be accepted");
        }
        store.signups.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(caller);
        ObjectNode answer = mapper.createObjectNode();
        answer.put("challengeId", id).put("userId", caller).put("signedUp", true);
        return answer;
    }

    private ObjectNode leaderboard(Req r) {
        String id = r.seg(2);
        if (store.ofType(id, "challenge") == null) {
            throw new ApiError(404, "challenge not found");
        }
        Map<String, Double> values = new HashMap<>(store.participants.getOrDefault(id, Map.of()));
        store.signups.getOrDefault(id, Set.of()).forEach(user -> values.putIfAbsent(user, 0.0));
        List<Map.Entry<String, Double>> ranked = new ArrayList<>(values.entrySet());
        ranked.sort(Map.Entry.<String, Double>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        List<ObjectNode> entries = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            boolean tie = i > 0 && ranked.get(i).getValue().equals(ranked.get(i - 1).getValue());
            ObjectNode entry = mapper.createObjectNode();
            entry.put("rank", tie ? entries.get(i - 1).path("rank").asInt() : i + 1);
            entry.set("user", store.idAndName(ranked.get(i).getKey(), store.users.get(ranked.get(i).getKey())));
            double value = ranked.get(i).getValue();
            if (value == Math.rint(value)) {
                entry.put("value", (long) value);
            } else {
                entry.put("value", value);
            }
            entries.add(entry);
        }
        int start = r.num("startIndex", 0);
        ObjectNode answer = mapper.createObjectNode();
        answer.putArray("entries").addAll(Store.slice(entries, start, r.num("count", 10)));
        answer.put("count", entries.size());
        answer.put("startIndex", start);
        return answer;
    }

    // 14: recommendations

    private ObjectNode forYou(Req r) {
        String caller = r.caller();
        Set<String> bookmarked = store.bookmarks(caller);
        List<ObjectNode> tours = new ArrayList<>();
        for (ObjectNode item : store.items.values()) {
            String id = item.path("id").asText();
            if ("tour".equals(Store.text(item, "type")) && store.visible(id, null) != null
                    && !bookmarked.contains(id) && (caller == null || !caller.equals(Store.owner(item)))) {
                tours.add(item);
            }
        }
        tours.sort(Comparator.comparingDouble((ObjectNode i) -> i.path("ranking").asDouble()).reversed());
        tours = Store.slice(tours, 0, r.num("count", 10));
        ObjectNode answer = mapper.createObjectNode().put("title", "Recommended for you");
        ArrayNode recommended = answer.putArray("recommendedContents");
        tours.forEach(t -> recommended.addObject().put("id", Store.text(t, "id")));
        tours.stream().map(t -> t.path("primaryImage").get("id")).filter(id -> id != null).findFirst()
                .ifPresent(id -> answer.putObject("primaryImage").set("id", id));
        answer.putObject("meta").putObject("timestamp").put("createdAt", now());
        return answer;
    }

    // 15: images

    private Answer image(Req r) {
        Store.Upload upload = store.uploads.get(r.seg(1));
        if (upload != null) {
            return new Answer(200, upload.mediaType(), upload.bytes());
        }
        int width = r.num("width", 64), height = r.num("height", 64);
        if (width < 1 || height < 1 || width > 2048 || height > 2048) {
            throw new ApiError(400, "width and height must be 1 to 2048");
        }
        int hash = r.seg(1).hashCode();
        int rgb = java.awt.Color.HSBtoRGB((hash & 0xffff) / 65536f, 0.35f + ((hash >>> 16) & 0xff) / 1020f, 0.75f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Answer(200, "image/png", png.toByteArray());
    }

    private Answer upload(Req r) {
        r.needCaller();
        byte[] b = r.body;
        String type = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "image/png"
                : b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff ? "image/jpeg" : null;
        if (type == null) {
            throw new ApiError(400, "the body must be a PNG or JPEG image");
        }
        String id = store.newId();
        store.uploads.put(id, new Store.Upload(b, type));
        return json(201, mapper.createObjectNode().put("id", id));
    }
}
