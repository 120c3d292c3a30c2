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
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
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
 *  1 GET contents/{id[,id...]}?display=snippet|full&amp;shareToken   {"contents":[...]} in the order asked, unknown
 *        ids left out; snippet (default) keeps id, type, title, category, point, bbox, primaryImage, regionId,
 *        meta, length, duration, ascent, descent, ranking, rating, label, labels, state, contents (a list's
 *        items), teaserTitle, teaserText, teaserImage, pageLink (a knowledge page's teaser); a private item is also
 *        seen with its share token (17); a user's id answers the public profile as type "user" with title,
 *        stats and, for a caller, followedByLoggedInUser/followsLoggedInUser; a challenge carries
 *        participantsCount (its leaderboard's entries, 13); a challenge the caller takes
 *        part in carries "challengeParticipant" (their leaderboard entry, 13, with progress.percentageCompleted
 *        towards its goal); an avalanche report's id
 *        answers the stored report (7); full carries the communityInfo that the reviews and conditions about
 *        the item that the caller sees make (rating, ratingCount, ratingDetails, conditionCount), none where it has neither
 *  2 GET contents/ids?type=a,b&amp;q&amp;bbox=west,south,east,north&amp;category&amp;region&amp;owner&amp;sort=title|-createdAt|ranking
 *        ids answer; q matches title and description (case-insensitive); category matches the category
 *        and those below it in the stored trees; ranking sorts best first; no sort keeps store order;
 *        plus "filterSuggestions": [{title,parameters:[{name:"category",value,type:"singleValue"}],active,count}],
 *        one per category of the items found without the category filter, the asked category active
 *        selection=recommended keeps the items flagged "recommended" (the project's recommended lists)
 *  3 GET search/suggest?q&amp;type=ooi|location|coordinate&amp;count   {"suggestions":[...]}:
 *        {title,type:"OOI",id,ooiType,point}, {title,type:"LOCATION",point,bbox}, {title,type:"COORDINATE",point}
 *        (q "lat,lon"); several types may be given comma-separated; no type = ooi + location
 *  4 GET routing/tree/{ooiType}, GET category/tree/{ooiType}?pruned   the stored tree {id,title,ooiType?,children:[...]},
 *        404 if none; pruned=true leaves out categories without public content below them
 *  5 GET project/contenttypes   [{type,title,pluralTitle}]
 *    GET project/menu           the stored menu [{title,menuType:group|content|category|link|app,items?,reference?,
 *        url?,appType?,params?}]; entries naming a "page" (in groups too) get the page's url
 *    GET project/pages          [{name,title,url}] with url = base URL + "project/page/{name}"
 *    GET project/page/{name}    text/html page built from the stored title and text
 *    GET project/widgetpage/{discover|challenges}   the stored widget page {type,title,featured,images,basic:[{items}]};
 *        items naming a "page" get the page's url
 *    POST project/flightvideos (Bearer, {contentId,audio,oneMinuteVideo,...})   {"orders":[...]}: the caller's
 *        orders newest first, the new one {id,state:"queued",contentId,...}; 404 content not visible
 *  6 GET platform/waypointicons  [{id,name,title,icon}]
 *    GET platform/{imagelicenses|coordinategrids|poles|mountings|footings|reachabilities|teamactivitydurations|
 *        flightvideoaudios}   the stored list; favoredsports: the tour routing tree's top categories;
 *        tags?category / resolvableviews?category: the stored lists of that category ([] if none)
 *    GET platform/convert?lat&amp;lon   [{lat,lon,type:"dd"|"dms"|"utm",value}] computed (WGS84; UTM within -80..84)
 *  7 GET weather/{regionId|contentId}   the stored forecast of the region (or of the item's region)
 *        {id,title,issuedAt,text,point,days:[{date,title,forecast}]} plus iconBaseUrl (images/weather); 404 if none
 *    GET avalanche/reports?region=id&amp;ids=a,b   {"reports":[...]} (all when neither is given)
 *  8 GET adscampaign/placement?zone&amp;contentId&amp;regionId&amp;types&amp;count&amp;startIndex   ids answer: public
 *        items that the data's "adsCampaigns" place in the zone (any zone's when none is given), of those types (all but
 *        knowledge pages when none), in regionId when given, never contentId, ranking desc
 *  9 POST community/register {"email","password","name"}   201 session; 409 email taken; 400 missing field
 *    POST community/login {"email","password"}   200 session or 401
 *        session = {"token","userId","username","expiresAt"} (expiresAt ISO-8601, 30 days)
 *    GET community/session (Bearer)    the user's profile (with email, without password)
 *    PUT community/session (Bearer, profile)   200 the profile as GET gives it, the body's fields kept from then
 *        on (id, email, password and membership stay the server's)
 *    POST community/logout (Bearer)    204; the token stops working
 * 10 POST community/contents (Bearer, item with "type")   201 the stored item with a new id (with "uploadId" of
 *        an unused upload of 15, that id, so images/{id} serves its bytes), meta.author =
 *        {id,name} of the caller, meta.timestamp.createdAt/lastModifiedAt; visibility "private" unless
 *        the body says "public" or its meta.workflow "published"
 *    PUT community/contents/{id} (Bearer)   200 the item replaced by the body (id, author, createdAt kept;
 *        type and visibility kept when the body has none; a body with meta.workflow makes it "public" when
 *        "published", else "private"); 403 not the owner; 404 unknown or deleted
 *    DELETE community/contents/{id} (Bearer)   204, the item is marked deleted; 403; 404
 *    GET community/contents/ids?owner=me|userId (Bearer; default me) plus the filters of 2   ids answer
 * 11 GET community/feed/{user|organization}/{id}?count&amp;startIndex   {"items":[{"id":"activity-{contentId}",
 *        "type":"activity","content":{the item's snippet, as in 1},"createdAt"}],"count","startIndex"}: the
 *        owner's public content, newest first; 404 unknown owner
 * 12 POST community/social/{follow|unfollow|block|unblock|removeFollower|buddy|unbuddy}/{userId} (Bearer)   204;
 *        follow and unfollow also take an organization's id; 404 unknown user; 400 oneself. block also ends following both ways; removeFollower ends the
 *        user's following of the caller; buddies see the caller's beacon (24)
 *    POST community/social/{star|unstar}/{basketId} (Bearer)   204; 404 unknown list
 *    GET community/social/{following|followers|blocked|blockers|starred|buddies}/{userId|me} (Bearer)   ids
 *        answer (blocked: own only, else 403; blockers: users blocking the user)
 *    GET community/social/feed?count&amp;startIndex&amp;lastId (Bearer)   feed answer as in 11 from the users the
 *        caller follows, newest first; with lastId (an activity id or content id) the page after that item
 * 13 GET community/challenges/mine (Bearer)   ids answer of the challenges the caller takes part in
 *    POST community/challenges/{id}/leave (Bearer)   200 {"challengeId","userId","signedUp":false,"left"}
 *    POST community/challenges/{id}/signup (Bearer, {"acceptTerms":true})   200
 *        {"challengeId","userId","signedUp":true}; 400 terms not accepted; 404 unknown challenge
 *    GET community/challenges/{id}/leaderboard?count&amp;startIndex   {"entries":[{"rank","user":{"id","name"},
 *        "value"}],"count","startIndex"}: stored participants plus signed-up users (value 0), value desc,
 *        equal values share a rank
 * 14 GET community/recommendations/foryou?count (Bearer optional)   {"title","recommendedContents":[{"id"}],
 *        "primaryImage":{"id"},"meta":{"timestamp":{"createdAt"}}}: best-ranked public tours the caller neither
 *        owns nor has in a list; image is the first of them that has a primary image (left out if none)
 *    GET community/recommendations/{social|socialGroups|teamActivities}   ids answer: users the caller doesn't
 *        follow; public groups / team activities the caller isn't in, best ranked first
 * 15 GET images/{id}?width&amp;height   image/png, one colour derived from the id (default 64x64); an uploaded
 *        image answers its own bytes and media type; images/weather/{name} likewise for weather icons
 *    POST community/images (Bearer, PNG or JPEG bytes)   201 {"id"}; 400 for other bytes
 *    POST community/documents (Bearer, PDF bytes)   201 {"id","url"}; GET documents/{id} answers the PDF
 *    GET socialshareimage/{contentId}?imageId&amp;width&amp;height   image/png for sharing (default 1200x630)
 * 16 GET carousel   the stored carousel {title,items:[...]}
 *    GET community/users/{id}   the public profile (no email, no password); 404 unknown
 *    GET community/users/suggest?q&amp;count   {"users":[{id,name,profileImageId}]}: names holding q, not the caller
 * 17 GET contents/{id}/related?type=comments|reviews|questions|conditions|tasks|communityImages|challenges|
 *        allContents|followers|following&amp;sort=-createdAt|title   ids answer of what refers to the item
 *        (reference.id), challenges listing it in "contents", a user's content or relations
 *    GET contents/{id}/availability?type   {"availabilities":[{date,available,price}]}: the next 14 days
 *        (UTC), available unless the item lists the date in "bookedDates"
 *    POST contents/{id}/share   {"id","url"}: a link with the item's share token (made on first use)
 * 18 GET map/audioguides?bbox   ids answer of visible items with an "audioGuide" in the box
 *    GET search/regions?bbox   {"regions":[{id,title,bbox}]}: regions overlapping the box, largest overlap first
 *    GET map/elevation?points=lat,lon;lat,lon   {"elevations":[...]}: metres, read bilinearly from the stored
 *        elevation grid, null outside it
 * 19 POST contentreach/events ({"events":[{aspect,type,id,time}]}, no sign-in needed)   {"counted"}
 *    GET contentreach/{id}   {id,reaches:{teasers,details,actions,downloads},ranking}: counts of the events,
 *        rank by detail views among items of its type
 * 20 GET navigation/{id}?profile&amp;speed   a GeoJSON FeatureCollection along the item's "geometry": a
 *        LineString with length (m) and duration (s, at speed km/h, default 4), start and end points
 *    POST navigation?profile&amp;speed (a GeoJSON LineString)   the same along the line sent
 *    GET navigation/{id}/offline   {id,profile,speed,sources} where the item has a way, else {id}
 * 21 GET community/memberships/mine?type (Bearer)   ids answer of groups / team activities the caller made or
 *        takes part in
 *    POST community/memberships/{id}/{join|request|cancel|leave|accept|reject|invite} (Bearer)   200 the
 *        item with its "participants" [{id,name,state}] (a group's with their role); join public ones or with
 *        an invitation; accept or reject an invitation, or as owner a request ({"userId"}); invite ({"userIds"})
 *        as owner
 * 22 POST community/buddybeacon/messages (Bearer, {point,timestamp?})   201 the stored last position
 *    GET community/buddybeacon/last?ids (Bearer)   {"messages":[...]}: last positions of those users who count
 *        the caller among their buddies (a user's "beacon" in the data is their last position at the start)
 *    GET community/incentives/banners (Bearer)   {"banners":[...]} with absolute buttonUrl
 * </pre>
 */
public final class ContentServer {

    private static final Set<String> SNIPPET_FIELDS = new LinkedHashSet<>(Arrays.asList("id", "type", "title",
            "category", "point", "bbox", "primaryImage", "regionId", "meta", "length", "duration", "ascent",
            "descent", "ranking", "rating", "label", "labels", "state", "contents", "teaserTitle", "teaserText",
            "teaserImage", "pageLink", "beds", "openState"));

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

    /** Gets a line for each request answered, with the answer's status (the start command prints them); none by default. */
    public volatile Consumer<String> requestLog = line -> { };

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
        requestLog.accept(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer.status);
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
        if (r.is("GET", "contents", "*", "related")) return ok(related(r));
        if (r.is("GET", "contents", "*", "availability")) return ok(availability(r));
        if (r.is("POST", "contents", "*", "share")) return ok(share(r));
        if (r.is("GET", "contents", "*")) return ok(contents(r));
        if (r.is("GET", "search", "suggest")) return ok(suggest(r));
        if (r.is("GET", "routing", "tree", "*")) return ok(found(store.root.path("routingTrees").get(r.seg(2)), "tree"));
        if (r.is("GET", "category", "tree", "*")) return ok(categoryTree(r));
        if (r.is("GET", "project", "contenttypes")) return ok(store.root.path("project").path("contentTypes"));
        if (r.is("GET", "project", "menu")) return ok(menu());
        if (r.is("GET", "project", "pages")) return ok(pages());
        if (r.is("GET", "project", "page", "*")) return page(r.seg(2));
        if (r.is("GET", "project", "widgetpage", "*")) return ok(widgetPage(r.seg(2)));
        if (r.is("POST", "project", "flightvideos")) return ok(flightVideo(r));
        if (r.is("GET", "platform", "waypointicons")) return ok(store.root.path("waypointIcons"));
        if (r.is("GET", "platform", "*")) return ok(platform(r));
        if (r.is("GET", "weather", "*")) return ok(weather(r));
        if (r.is("GET", "avalanche", "reports")) return ok(avalancheReports(r.q("region"), r.list("ids")));
        if (r.is("GET", "map", "audioguides")) return ok(audioGuides(r));
        if (r.is("GET", "map", "elevation")) return ok(elevation(r));
        if (r.is("GET", "contentreach", "*")) return ok(reachReport(r.seg(1)));
        if (r.is("POST", "contentreach", "events")) return ok(reachEvents(r));
        if (r.is("GET", "search", "regions")) return ok(regions(r));
        if (r.is("GET", "navigation", "*")) return ok(navigation(r, routeOf(r.seg(1))));
        if (r.is("GET", "navigation", "*", "offline")) return ok(offlineNavigation(r.seg(1)));
        if (r.is("POST", "navigation")) return ok(navigation(r, positionsOf(r.json())));
        if (r.is("GET", "socialshareimage", "*")) return shareImage(r);
        if (r.is("GET", "documents", "*")) return document(r.seg(1));
        if (r.is("GET", "images", "weather", "*")) return image(r, "weather-" + r.seg(2));
        if (r.is("GET", "adscampaign", "placement")) return ok(placement(r));
        if (r.is("GET", "carousel")) return ok(store.root.path("carousel"));
        if (r.is("GET", "images", "*")) return image(r, r.seg(1));
        if (!r.path.isEmpty() && r.seg(0).equals("community")) return community(r);
        throw new ApiError(404, "no such endpoint: " + r.method + " " + String.join("/", r.path));
    }

    private Answer community(Req r) {
        if (r.is("POST", "community", "register")) return register(r);
        if (r.is("POST", "community", "login")) return login(r);
        if (r.is("GET", "community", "session")) return ok(store.users.get(r.needCaller()).deepCopy().without("password"));
        if (r.is("PUT", "community", "session")) {
            ObjectNode user = store.users.get(r.needCaller());
            user.setAll((ObjectNode) r.json().without(List.of("id", "email", "password", "membership")));
            return ok(user.deepCopy().without("password"));
        }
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
        if (r.is("GET", "community", "recommendations", "*")) return ok(recommendations(r));
        if (r.is("GET", "community", "challenges", "mine")) return ok(idsAnswer(myChallenges(r.needCaller()), r));
        if (r.is("POST", "community", "challenges", "*", "leave")) return ok(leave(r));
        if (r.is("GET", "community", "memberships", "mine")) return ok(myMemberships(r));
        if (r.is("POST", "community", "memberships", "*", "*")) return ok(membership(r));
        if (r.is("POST", "community", "buddybeacon", "messages")) return json(201, beaconMessage(r));
        if (r.is("GET", "community", "buddybeacon", "last")) return ok(lastBeacons(r));
        if (r.is("GET", "community", "incentives", "banners")) return ok(banners(r));
        if (r.is("POST", "community", "images")) return upload(r);
        if (r.is("POST", "community", "documents")) return uploadDocument(r);
        if (r.is("GET", "community", "users", "suggest")) return ok(userSuggestions(r));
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
            ObjectNode item = store.visible(id.trim(), caller, r.q("shareToken"));
            JsonNode report = avalancheReports(null, Set.of(id.trim())).path("reports").path(0);
            if (item == null && report.isObject()) {
                item = (ObjectNode) report;
            } else if (item == null && store.users.containsKey(id.trim())) {
                item = userItem(id.trim(), caller);
            } else if (item != null && "challenge".equals(Store.text(item, "type"))) {
                item = (caller != null ? withParticipation(item, caller) : item).deepCopy()
                        .put("participantsCount", leaderboardEntries(id.trim()).size());
            }
            if (item != null) {
                list.add(display.equals("full") ? withCommunityInfo(item, caller) : snippet(item));
            }
        }
        return mapper.createObjectNode().set("contents", list);
    }

    /**
     * The item with the community info that the reviews and conditions about it make, those the
     * caller sees as in its related lists (17): the reviews' average, count and stars, the
     * conditions' count (none where it has neither).
     */
    private ObjectNode withCommunityInfo(ObjectNode item, String caller) {
        String id = item.path("id").asText();
        int[] stars = new int[5];
        int reviews = 0;
        int conditions = 0;
        double sum = 0;
        for (ObjectNode other : store.items.values()) {
            if (store.visible(other.path("id").asText(), caller) == null) {
                continue;
            }
            int assessment = other.path("assessment").asInt();
            if (relates("reviews", id, other) && assessment >= 1 && assessment <= 5) {
                stars[assessment - 1]++;
                sum += assessment;
                reviews++;
            } else if (relates("conditions", id, other)) {
                conditions++;
            }
        }
        ObjectNode copy = item.deepCopy();
        copy.remove("communityInfo");
        if (reviews + conditions > 0) {
            ObjectNode info = copy.putObject("communityInfo").put("rating", reviews == 0 ? 0 : sum / reviews)
                    .put("ratingCount", reviews).put("conditionCount", conditions);
            info.putObject("ratingDetails").put("oneStar", stars[0]).put("twoStar", stars[1])
                    .put("threeStar", stars[2]).put("fourStar", stars[3]).put("fiveStar", stars[4]);
        }
        return copy;
    }

    /** A user as a content item of type "user": the public profile with title, stats and relations to the caller. */
    private ObjectNode userItem(String id, String caller) {
        ObjectNode user = store.publicProfile(store.users.get(id));
        user.put("type", "user").put("title", Store.text(user, "name"));
        long tours = store.items.values().stream().filter(i -> "tour".equals(Store.text(i, "type"))
                && id.equals(Store.owner(i)) && store.visible(i.path("id").asText(), null) != null).count();
        user.putObject("stats").put("publishedToursCount", tours).put("followersCount", store.followersOf(id).size())
                .put("followingCount", store.followingOf(id).size());
        if (caller != null) {
            user.put("followedByLoggedInUser", store.followingOf(caller).contains(id));
            user.put("followsLoggedInUser", store.followingOf(id).contains(caller));
        }
        return user;
    }

    /** A challenge with the caller's place on its leaderboard, when they take part. */
    private ObjectNode withParticipation(ObjectNode challenge, String caller) {
        String id = challenge.path("id").asText();
        if (!takesPart(id, caller)) {
            return challenge;
        }
        ObjectNode copy = challenge.deepCopy();
        for (JsonNode entry : leaderboardEntries(id)) {
            if (caller.equals(entry.path("user").path("id").asText())) {
                // How far the caller got towards the challenge's goal.
                ObjectNode participant = ((ObjectNode) entry).deepCopy();
                participant.putObject("progress").put("percentageCompleted",
                        100.0 * entry.path("value").asDouble() / challenge.path("goal").path("value").asDouble(1));
                copy.set("challengeParticipant", participant);
            }
        }
        return copy;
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
                    || (owner != null && !owner.equals(Store.owner(item)))
                    || ("recommended".equals(r.q("selection")) && !item.path("recommended").asBoolean())) {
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
        addPageUrls(menu);
        return menu;
    }

    private void addPageUrls(JsonNode entries) {
        for (JsonNode entry : entries) {
            if (entry.has("page")) {
                ((ObjectNode) entry).put("url", pageUrl(entry.path("page").asText()));
            }
            addPageUrls(entry.path("items"));
        }
    }

    private JsonNode widgetPage(String name) {
        JsonNode page = found(store.root.path("project").path("widgetPages").get(name), "page").deepCopy();
        addPageUrls(page.path("basic"));
        return page;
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

    private ObjectNode avalancheReports(String region, Set<String> ids) {
        ArrayNode reports = mapper.createArrayNode();
        for (JsonNode report : store.root.path("avalancheReports")) {
            if ((region == null || region.equals(Store.text(report, "regionId")))
                    && (ids == null || ids.contains(Store.text(report, "id")))) {
                reports.add(report);
            }
        }
        return mapper.createObjectNode().set("reports", reports);
    }

    private ObjectNode placement(Req r) {
        Set<String> types = r.list("types");
        String region = r.q("regionId"), exclude = r.q("contentId"), zone = r.q("zone");
        // The items that the data's campaigns place in the zone asked for (every zone's when none is).
        Set<String> placed = new HashSet<>();
        store.root.path("adsCampaigns").forEach(c -> { if (zone == null || zone.equals(Store.text(c, "zone"))) c.path("contents").forEach(i -> placed.add(Store.text(i, "id"))); });
        List<ObjectNode> hits = new ArrayList<>();
        for (ObjectNode item : store.items.values()) {
            String id = item.path("id").asText();
            if (placed.contains(id) && store.visible(id, null) != null && !id.equals(exclude)
                    && (types == null ? !"knowledgePage".equals(item.path("type").asText()) : types.contains(item.path("type").asText()))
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
        String uploadId = Store.text(item, "uploadId");
        if (uploadId != null && (!store.uploads.containsKey(uploadId) || store.items.containsKey(uploadId))) {
            throw new ApiError(400, "uploadId names no unused upload");
        }
        String id = uploadId != null ? uploadId : store.newId();
        item.remove("uploadId");
        item.put("id", id);
        if (!"public".equals(Store.text(item, "visibility")) && !"published".equals(Store.text(item.path("meta"), "workflow"))) {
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
        // Publishing sets the workflow: a published item is seen by all, another one only by its owner.
        String workflow = Store.text(item.path("meta"), "workflow");
        if (workflow != null) {
            item.put("visibility", workflow.equals("published") ? "public" : "private");
        }
        ObjectNode meta = item.get("meta") instanceof ObjectNode m ? m : item.putObject("meta");
        meta.set("author", old.path("meta").path("author"));
        meta.putObject("timestamp").put("createdAt", old.path("meta").path("timestamp").path("createdAt").asText(now()))
                .put("lastModifiedAt", now());
        store.items.put(id, item);
        return item;
    }

    // 11, 12: feeds and social

    private ObjectNode activity(ObjectNode item) {
        ObjectNode activity = mapper.createObjectNode();
        activity.put("id", "activity-" + item.path("id").asText()).put("type", "activity");
        activity.set("content", snippet(item));
        activity.put("createdAt", Store.createdAt(item).toString());
        return activity;
    }

    /** Activities of the public content of these owners, newest first. */
    private List<ObjectNode> activities(Set<String> owners) {
        List<ObjectNode> items = new ArrayList<>();
        for (ObjectNode item : store.items.values()) {
            if (store.visible(item.path("id").asText(), null) != null && Store.owner(item) != null && owners.contains(Store.owner(item))) {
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
        if (action.equals("star") || action.equals("unstar")) {
            if (store.ofType(userId, "basket") == null) {
                throw new ApiError(404, "list not found");
            }
            if (action.equals("star")) store.relation("starred", caller).add(userId); else store.relation("starred", caller).remove(userId);
            return noContent();
        }
        // An organization is followed like a user (its page's Follow button).
        String other = action.endsWith("follow") && store.ofType(userId, "organization") != null ? userId : knownUser(caller, userId);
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
            case "buddy" -> store.relation("buddies", caller).add(other);
            case "unbuddy" -> store.relation("buddies", caller).remove(other);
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
            case "blockers" -> store.users.keySet().stream().filter(u -> store.blockedBy(u).contains(user)).toList();
            case "starred", "buddies" -> new ArrayList<>(store.relation(r.seg(2), user));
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
        List<ObjectNode> entries = leaderboardEntries(id);
        int start = r.num("startIndex", 0);
        ObjectNode answer = mapper.createObjectNode();
        answer.putArray("entries").addAll(Store.slice(entries, start, r.num("count", 10)));
        answer.put("count", entries.size());
        answer.put("startIndex", start);
        return answer;
    }

    private List<ObjectNode> leaderboardEntries(String id) {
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
        return entries;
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

    private Answer image(Req r, String key) {
        Store.Upload upload = store.uploads.get(key);
        if (upload != null) {
            return new Answer(200, upload.mediaType(), upload.bytes());
        }
        return png(key, r.num("width", 64), r.num("height", 64));
    }

    /** A PNG of one colour derived from the key. */
    private Answer png(String key, int width, int height) {
        if (width < 1 || height < 1 || width > 2048 || height > 2048) {
            throw new ApiError(400, "width and height must be 1 to 2048");
        }
        int hash = key.hashCode();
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

    // 17: related content, availability and share links

    private ObjectNode related(Req r) {
        String id = r.seg(1);
        String caller = r.caller();
        String type = r.q("type");
        if (type == null) {
            throw new ApiError(400, "type is required");
        }
        List<ObjectNode> hits = new ArrayList<>();
        switch (type) {
            case "followers", "following" -> {
                if (!store.users.containsKey(id)) {
                    throw new ApiError(404, "user not found");
                }
                List<String> ids = type.equals("followers") ? store.followersOf(id) : new ArrayList<>(store.followingOf(id));
                return idsAnswer(ids, r);
            }
            default -> {
                for (ObjectNode item : store.items.values()) {
                    String itemId = item.path("id").asText();
                    if (store.visible(itemId, caller) != null && relates(type, id, item)) {
                        hits.add(item);
                    }
                }
            }
        }
        if ("-createdAt".equals(r.q("sort"))) {
            hits.sort(Comparator.comparing(Store::createdAt).reversed());
        } else if ("title".equals(r.q("sort"))) {
            hits.sort(Comparator.comparing(i -> i.path("title").asText().toLowerCase()));
        }
        return idsAnswer(hits.stream().map(i -> i.path("id").asText()).toList(), r);
    }

    /** Whether the item stands in the relation to the content id. */
    private static boolean relates(String relation, String id, JsonNode item) {
        String type = Store.text(item, "type");
        boolean about = id.equals(item.path("reference").path("id").asText(null));
        boolean labelled = false;
        for (JsonNode label : item.path("labels")) {
            labelled |= label.asText().equals(relation.equals("reviews") ? "review" : "question");
        }
        return switch (relation) {
            case "comments" -> "comment".equals(type) && about;
            case "reviews", "questions" -> "comment".equals(type) && about && labelled;
            case "conditions" -> "condition".equals(type) && about;
            case "tasks" -> "task".equals(type) && about;
            case "communityImages" -> "image".equals(type) && about;
            case "challenges" -> "challenge".equals(type) && containsId(item.path("contents"), id);
            case "allContents" -> id.equals(Store.owner(item));
            default -> throw new ApiError(400, "no such relation: " + relation);
        };
    }

    private static boolean containsId(JsonNode list, String id) {
        for (JsonNode entry : list) {
            if (id.equals(entry.path("id").asText())) {
                return true;
            }
        }
        return false;
    }

    /** The next 14 days from today (UTC); a day is available unless the item lists it as booked. */
    private ObjectNode availability(Req r) {
        ObjectNode item = (ObjectNode) found(store.visible(r.seg(1), r.caller()), "content");
        Set<String> booked = new LinkedHashSet<>();
        item.path("bookedDates").forEach(date -> booked.add(date.asText()));
        ArrayNode days = mapper.createArrayNode();
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
        for (int i = 0; i < 14; i++) {
            String date = today.plusDays(i).toString();
            ObjectNode day = days.addObject().put("date", date).put("available", !booked.contains(date));
            if (item.path("price").isNumber()) {
                day.put("price", item.path("price").asDouble());
            }
        }
        return mapper.createObjectNode().set("availabilities", days);
    }

    /** A link to share the item with: its share token lets anyone with the link load it. */
    private ObjectNode share(Req r) {
        String id = r.seg(1);
        found(store.visible(id, r.caller()), "content");
        String token = store.shareTokens.computeIfAbsent(id, k -> store.newToken());
        return mapper.createObjectNode().put("id", id)
                .put("url", baseUrl + "contents/" + id + "?display=full&shareToken=" + token);
    }

    // 18: category trees, project pages, platform lists

    /** The stored tree; pruned, it keeps only the categories that hold public content (or whose children do). */
    private ObjectNode categoryTree(Req r) {
        ObjectNode tree = ((ObjectNode) found(store.root.path("categoryTrees").get(r.seg(2)), "tree")).deepCopy();
        if ("true".equals(r.q("pruned"))) {
            Set<String> used = new HashSet<>();
            for (ObjectNode item : store.items.values()) {
                if (store.visible(item.path("id").asText(), null) != null) {
                    used.add(item.path("category").path("id").asText());
                }
            }
            prune(tree, used);
        }
        return tree;
    }

    private static boolean prune(ObjectNode node, Set<String> used) {
        ArrayNode children = node.withArray("children");
        for (int i = children.size() - 1; i >= 0; i--) {
            if (!prune((ObjectNode) children.get(i), used)) {
                children.remove(i);
            }
        }
        return !children.isEmpty() || used.contains(node.path("id").asText());
    }

    private ObjectNode flightVideo(Req r) {
        String caller = r.needCaller();
        ObjectNode body = r.json();
        String contentId = Store.text(body, "contentId");
        if (contentId == null || store.visible(contentId, caller) == null) {
            throw new ApiError(404, "content not found");
        }
        ObjectNode order = mapper.createObjectNode().put("id", store.newId()).put("state", "queued")
                .put("contentId", contentId).put("audio", Store.text(body, "audio"))
                .put("oneMinuteVideo", body.path("oneMinuteVideo").asBoolean()).put("createdAt", now());
        List<ObjectNode> orders = store.flightVideos.computeIfAbsent(caller, k -> new ArrayList<>());
        orders.add(0, order);
        ArrayNode list = mapper.createArrayNode();
        orders.forEach(list::add);
        return mapper.createObjectNode().set("orders", list);
    }

    private JsonNode platform(Req r) {
        JsonNode platform = store.root.path("platform");
        String category = r.q("category");
        return switch (r.seg(1)) {
            case "favoredsports" -> found(store.root.path("routingTrees").path("tour").get("children"), "list");
            case "tags" -> platform.path("tags").path(category == null ? "" : category).isMissingNode()
                    ? mapper.createArrayNode() : platform.path("tags").path(category);
            case "resolvableviews" -> platform.path("resolvableViews").path(category == null ? "" : category).isMissingNode()
                    ? mapper.createArrayNode() : platform.path("resolvableViews").path(category);
            case "convert" -> convert(r);
            default -> found(platform.get(r.seg(1)), "list");
        };
    }

    /** The point in decimal degrees, degrees-minutes-seconds and UTM (WGS84). */
    private ArrayNode convert(Req r) {
        double lat, lon;
        try {
            lat = Double.parseDouble(r.q("lat"));
            lon = Double.parseDouble(r.q("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            throw new ApiError(400, "lat and lon are required");
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            throw new ApiError(400, "lat or lon out of range");
        }
        ArrayNode items = mapper.createArrayNode();
        items.addObject().put("lat", lat).put("lon", lon).put("type", "dd")
                .put("value", String.format(java.util.Locale.ROOT, "%.5f, %.5f", lat, lon));
        items.addObject().put("lat", lat).put("lon", lon).put("type", "dms").put("value", dms(lat, "N", "S") + " " + dms(lon, "E", "W"));
        if (lat >= -80 && lat <= 84) {
            items.addObject().put("lat", lat).put("lon", lon).put("type", "utm").put("value", utm(lat, lon));
        }
        return items;
    }

    private static String dms(double value, String positive, String negative) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        int minutes = (int) ((abs - degrees) * 60);
        double seconds = (abs - degrees - minutes / 60.0) * 3600;
        return String.format(java.util.Locale.ROOT, "%d°%02d'%04.1f\"%s", degrees, minutes, seconds, value >= 0 ? positive : negative);
    }

    private static String utm(double lat, double lon) {
        int zone = (int) Math.floor((lon + 180) / 6) + 1;
        double a = 6378137.0, f = 1 / 298.257223563, k0 = 0.9996;
        double e2 = f * (2 - f), ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(lat), lambda0 = Math.toRadians((zone - 1) * 6 - 180 + 3);
        double n = a / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
        double t = Math.tan(phi) * Math.tan(phi), c = ep2 * Math.cos(phi) * Math.cos(phi);
        double aa = Math.cos(phi) * (Math.toRadians(lon) - lambda0);
        double m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi
                - (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * phi)
                + (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * phi)
                - (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * phi));
        double easting = k0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(aa, 5) / 120) + 500000.0;
        double northing = k0 * (m + n * Math.tan(phi) * (aa * aa / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(aa, 6) / 720));
        if (lat < 0) {
            northing += 10000000.0;
        }
        char band = "CDEFGHJKLMNPQRSTUVWXX".charAt((int) Math.floor((lat + 80) / 8));
        return String.format(java.util.Locale.ROOT, "%d%c %.0f %.0f", zone, band, easting, northing);
    }

    // 19: weather, audio guides, regions

    /** The forecast of a region, or of the region an item lies in; icons come from images/weather/. */
    private ObjectNode weather(Req r) {
        String id = r.seg(1);
        JsonNode forecast = store.root.path("weather").get(id);
        if (forecast == null) {
            ObjectNode item = store.visible(id, r.caller());
            String region = item == null ? null : Store.text(item, "regionId");
            forecast = region == null ? null : store.root.path("weather").get(region);
        }
        ObjectNode answer = ((ObjectNode) found(forecast, "forecast")).deepCopy();
        answer.put("iconBaseUrl", baseUrl + "images/weather");
        return answer;
    }

    private ObjectNode audioGuides(Req r) {
        double[] box = bbox(r.q("bbox"));
        List<String> ids = new ArrayList<>();
        for (ObjectNode item : store.items.values()) {
            if (item.has("audioGuide") && store.visible(item.path("id").asText(), r.caller()) != null
                    && (box == null || inside(item.path("point"), box))) {
                ids.add(item.path("id").asText());
            }
        }
        return idsAnswer(ids, r);
    }

    /** The heights of the points, read from the stored grid (rows north to south, columns west to east). */
    private ObjectNode elevation(Req r) {
        String points = r.q("points");
        if (points == null || points.isBlank()) {
            throw new ApiError(400, "points are required");
        }
        ArrayNode heights = mapper.createArrayNode();
        for (String point : points.split(";")) {
            String[] parts = point.split(",");
            double lat, lon;
            try {
                lat = Double.parseDouble(parts[0].trim());
                lon = Double.parseDouble(parts[1].trim());
            } catch (RuntimeException e) {
                throw new ApiError(400, "a point is lat,lon");
            }
            Double height = heightAt(store.root.path("elevation"), lat, lon);
            if (height == null) {
                heights.addNull();
            } else {
                heights.add(Math.round(height * 10) / 10.0);
            }
        }
        return mapper.createObjectNode().set("elevations", heights);
    }

    private static Double heightAt(JsonNode grid, double lat, double lon) {
        JsonNode rows = grid.path("rows");
        int rowCount = rows.size(), columnCount = rowCount == 0 ? 0 : rows.get(0).size();
        double west = grid.path("west").asDouble(), east = grid.path("east").asDouble();
        double south = grid.path("south").asDouble(), north = grid.path("north").asDouble();
        if (rowCount < 2 || columnCount < 2 || lat < south || lat > north || lon < west || lon > east) {
            return null;
        }
        double y = (north - lat) / (north - south) * (rowCount - 1), x = (lon - west) / (east - west) * (columnCount - 1);
        int row = Math.min((int) y, rowCount - 2), column = Math.min((int) x, columnCount - 2);
        double fy = y - row, fx = x - column;
        double top = rows.get(row).get(column).asDouble() * (1 - fx) + rows.get(row).get(column + 1).asDouble() * fx;
        double bottom = rows.get(row + 1).get(column).asDouble() * (1 - fx) + rows.get(row + 1).get(column + 1).asDouble() * fx;
        return top * (1 - fy) + bottom * fy;
    }

    /** The regions whose area overlaps the box, the largest overlap first. */
    private ObjectNode regions(Req r) {
        double[] box = bbox(r.q("bbox"));
        if (box == null) {
            throw new ApiError(400, "bbox is required");
        }
        List<Map.Entry<Double, ObjectNode>> hits = new ArrayList<>();
        for (ObjectNode item : store.items.values()) {
            JsonNode b = item.path("bbox");
            if ("region".equals(Store.text(item, "type")) && b.has("west")) {
                double w = Math.max(box[0], b.path("west").asDouble()), s2 = Math.max(box[1], b.path("south").asDouble());
                double e = Math.min(box[2], b.path("east").asDouble()), n = Math.min(box[3], b.path("north").asDouble());
                if (w < e && s2 < n) {
                    ObjectNode region = mapper.createObjectNode().put("id", Store.text(item, "id")).put("title", Store.text(item, "title"));
                    region.set("bbox", b);
                    hits.add(Map.entry((e - w) * (n - s2), region));
                }
            }
        }
        hits.sort(Map.Entry.<Double, ObjectNode>comparingByKey().reversed());
        ArrayNode list = mapper.createArrayNode();
        hits.forEach(hit -> list.add(hit.getValue()));
        return mapper.createObjectNode().set("regions", list);
    }

    // 20: content reach

    private ObjectNode reachEvents(Req r) {
        int counted = 0;
        for (JsonNode event : r.json().path("events")) {
            String id = Store.text(event, "id"), aspect = Store.text(event, "aspect");
            if (aspect == null) {
                throw new ApiError(400, "every event needs an aspect");
            }
            store.reach.computeIfAbsent(id == null ? "app" : id, k -> new HashMap<>()).merge(aspect, 1, Integer::sum);
            counted++;
        }
        return mapper.createObjectNode().put("counted", counted);
    }

    /** The counts of an item's events, and its rank by detail views among the items of its kind. */
    private ObjectNode reachReport(String id) {
        ObjectNode item = (ObjectNode) found(store.visible(id, null), "content");
        Map<String, Integer> counts = store.reach.getOrDefault(id, Map.of());
        ObjectNode report = mapper.createObjectNode().put("id", id);
        report.putObject("reaches").put("teasers", counts.getOrDefault("teaser", 0))
                .put("details", counts.getOrDefault("detail", 0)).put("actions", counts.getOrDefault("action", 0))
                .put("downloads", counts.getOrDefault("download", 0));
        int views = counts.getOrDefault("detail", 0), rank = 1;
        for (ObjectNode other : store.items.values()) {
            if (Store.text(item, "type").equals(Store.text(other, "type"))
                    && store.reach.getOrDefault(other.path("id").asText(), Map.of()).getOrDefault("detail", 0) > views) {
                rank++;
            }
        }
        return report.put("ranking", rank);
    }

    // 21: navigation

    /** The stored way of a tour or track, as [lon, lat(, alt)] positions. */
    private List<double[]> routeOf(String id) {
        JsonNode item = found(store.visible(id, null), "content");
        List<double[]> positions = positions(item.path("geometry"));
        if (positions.size() < 2) {
            throw new ApiError(404, "no way to navigate along");
        }
        return positions;
    }

    /** The positions of a GeoJSON LineString or Point sent in the body. */
    private List<double[]> positionsOf(ObjectNode geoJson) {
        JsonNode coordinates = geoJson.path("coordinates");
        List<double[]> positions = "Point".equals(Store.text(geoJson, "type"))
                ? positions(mapper.createArrayNode().add(coordinates)) : positions(coordinates);
        if (positions.size() < 2) {
            throw new ApiError(400, "a line of two positions at least is required");
        }
        return positions;
    }

    private static List<double[]> positions(JsonNode list) {
        List<double[]> positions = new ArrayList<>();
        for (JsonNode p : list) {
            if (p.size() >= 2) {
                positions.add(p.size() > 2 ? new double[]{p.get(0).asDouble(), p.get(1).asDouble(), p.get(2).asDouble()}
                        : new double[]{p.get(0).asDouble(), p.get(1).asDouble()});
            }
        }
        return positions;
    }

    /** The way as a line with its length and duration (at the speed asked, km/h, default 4), and its start and end. */
    private ObjectNode navigation(Req r, List<double[]> positions) {
        double speed = r.q("speed") == null ? 4.0 : Double.parseDouble(r.q("speed"));
        double length = 0;
        for (int i = 1; i < positions.size(); i++) {
            length += distance(positions.get(i - 1), positions.get(i));
        }
        ObjectNode collection = mapper.createObjectNode().put("type", "FeatureCollection");
        ArrayNode features = collection.putArray("features");
        ObjectNode line = features.addObject().put("type", "Feature");
        ArrayNode coordinates = line.putObject("geometry").put("type", "LineString").putArray("coordinates");
        positions.forEach(p -> {
            ArrayNode position = coordinates.addArray();
            for (double v : p) position.add(v);
        });
        line.putObject("properties").put("length", Math.round(length)).put("duration", Math.round(length / (speed / 3.6)))
                .put("profile", r.q("profile") == null ? "hiking" : r.q("profile"));
        for (String end : List.of("start", "end")) {
            double[] p = end.equals("start") ? positions.get(0) : positions.get(positions.size() - 1);
            ObjectNode point = features.addObject().put("type", "Feature");
            point.putObject("geometry").put("type", "Point").putArray("coordinates").add(p[0]).add(p[1]);
            point.putObject("properties").put("instruction", end);
        }
        return collection;
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private ObjectNode offlineNavigation(String id) {
        JsonNode item = found(store.visible(id, null), "content");
        ObjectNode answer = mapper.createObjectNode().put("id", id);
        if (positions(item.path("geometry")).size() >= 2) {
            answer.put("profile", "hiking").put("speed", 4.0);
            answer.putArray("sources").add("official");
        }
        return answer;
    }

    // 22: pictures and documents

    /** A picture for sharing an item: a placeholder PNG of the size asked (default 1200x630). */
    private Answer shareImage(Req r) {
        found(store.visible(r.seg(1), r.caller()), "content");
        return png("share-" + r.seg(1) + "-" + r.q("imageId"), r.num("width", 1200), r.num("height", 630));
    }

    private Answer uploadDocument(Req r) {
        r.needCaller();
        byte[] b = r.body;
        if (b.length < 5 || !new String(b, 0, 5, StandardCharsets.US_ASCII).equals("%PDF-")) {
            throw new ApiError(400, "the body must be a PDF document");
        }
        String id = store.newId();
        store.uploads.put(id, new Store.Upload(b, "application/pdf"));
        return json(201, mapper.createObjectNode().put("id", id).put("url", baseUrl + "documents/" + id));
    }

    private Answer document(String id) {
        Store.Upload upload = store.uploads.get(id);
        if (upload == null || !"application/pdf".equals(upload.mediaType())) {
            throw new ApiError(404, "document not found");
        }
        return new Answer(200, upload.mediaType(), upload.bytes());
    }

    // 23: recommendations, challenges and memberships of the caller

    /** Users the caller doesn't follow; groups or team activities the caller isn't in; public ones only, best ranked first. */
    private ObjectNode recommendations(Req r) {
        String caller = r.caller();
        List<String> ids = new ArrayList<>();
        switch (r.seg(2)) {
            case "social" -> store.users.keySet().stream()
                    .filter(u -> !u.equals(caller) && (caller == null || !store.followingOf(caller).contains(u)))
                    .forEach(ids::add);
            case "socialGroups", "teamActivities" -> {
                String type = r.seg(2).equals("socialGroups") ? "socialGroup" : "teamActivity";
                store.items.values().stream()
                        .filter(i -> type.equals(Store.text(i, "type")) && store.visible(i.path("id").asText(), null) != null
                                && (caller == null || !store.isMember(i, caller)))
                        .sorted(Comparator.comparingDouble((ObjectNode i) -> i.path("ranking").asDouble()).reversed())
                        .forEach(i -> ids.add(i.path("id").asText()));
            }
            default -> throw new ApiError(404, "no such recommendations: " + r.seg(2));
        }
        return idsAnswer(ids, r);
    }

    private List<String> myChallenges(String caller) {
        List<String> ids = new ArrayList<>();
        for (String challenge : store.items.keySet()) {
            if (store.ofType(challenge, "challenge") != null && takesPart(challenge, caller)) {
                ids.add(challenge);
            }
        }
        return ids;
    }

    /** Whether the user signed up for the challenge or is among its stored participants, as its leaderboard counts them. */
    private boolean takesPart(String challenge, String user) {
        return store.signups.getOrDefault(challenge, Set.of()).contains(user)
                || store.participants.getOrDefault(challenge, Map.of()).containsKey(user);
    }

    private ObjectNode leave(Req r) {
        String caller = r.needCaller();
        String id = r.seg(2);
        if (store.ofType(id, "challenge") == null) {
            throw new ApiError(404, "challenge not found");
        }
        boolean left = store.signups.getOrDefault(id, new LinkedHashSet<>()).remove(caller);
        return mapper.createObjectNode().put("challengeId", id).put("userId", caller).put("signedUp", false).put("left", left);
    }

    private ObjectNode myMemberships(Req r) {
        String caller = r.needCaller();
        String type = r.q("type");
        List<String> ids = new ArrayList<>();
        for (ObjectNode item : store.items.values()) {
            if ((type == null || type.equals(Store.text(item, "type"))) && !store.deleted.contains(item.path("id").asText())
                    && (item.has("participants") || "socialGroup".equals(Store.text(item, "type"))
                    || "teamActivity".equals(Store.text(item, "type"))) && store.isMember(item, caller)) {
                ids.add(item.path("id").asText());
            }
        }
        return idsAnswer(ids, r);
    }

    /**
     * join (public items), request, cancel (one's own request), leave; accept and reject an
     * invitation (the invited user) or a request (the owner, with "userId" in the body); invite
     * ("userIds", the owner).
     */
    private ObjectNode membership(Req r) {
        String caller = r.needCaller();
        String id = r.seg(2), action = r.seg(3);
        ObjectNode item = store.items.get(id);
        if (item == null || store.deleted.contains(id) || !(item.has("participants")
                || "socialGroup".equals(Store.text(item, "type")) || "teamActivity".equals(Store.text(item, "type")))) {
            throw new ApiError(404, "group or team activity not found");
        }
        ArrayNode participants = item.withArray("participants");
        boolean owner = caller.equals(Store.owner(item));
        String target = caller;
        if ((action.equals("accept") || action.equals("reject")) && owner) {
            target = r.body.length == 0 ? null : Store.text(r.json(), "userId");
            if (target == null) {
                throw new ApiError(400, "userId is required");
            }
        }
        int index = -1;
        for (int i = 0; i < participants.size(); i++) {
            if (target.equals(Store.text(participants.get(i), "id"))) {
                index = i;
            }
        }
        String state = index < 0 ? null : Store.text(participants.get(index), "state");
        switch (action) {
            case "join" -> {
                if (!Store.isPublic(item) && !"invited".equals(state)) {
                    throw new ApiError(403, "only public ones can be joined");
                }
                setParticipant(participants, index, caller, "accepted");
            }
            case "request" -> {
                if (index < 0) setParticipant(participants, index, caller, "requested");
            }
            case "cancel", "leave", "reject" -> {
                if (index < 0) throw new ApiError(404, "not a participant");
                participants.remove(index);
            }
            case "accept" -> {
                if (index < 0 || !(owner ? "requested" : "invited").equals(state)) {
                    throw new ApiError(409, "nothing to accept");
                }
                setParticipant(participants, index, target, "accepted");
            }
            case "invite" -> {
                if (!owner) throw new ApiError(403, "only the owner invites");
                for (JsonNode userId : r.json().path("userIds")) {
                    String user = userId.asText();
                    if (!store.users.containsKey(user)) throw new ApiError(404, "user not found: " + user);
                    if (!containsId(participants, user)) participants.addObject().put("id", user).put("state", "invited");
                }
            }
            default -> throw new ApiError(404, "no such membership action: " + action);
        }
        if ("socialGroup".equals(Store.text(item, "type"))) {
            // A group's participants carry their role (member, requested, invited), as its seeded ones do.
            for (JsonNode participant : participants) {
                String joined = Store.text(participant, "state");
                if (joined != null) ((ObjectNode) participant).put("role", joined.equals("accepted") ? "member" : joined);
            }
        }
        return item;
    }

    private void setParticipant(ArrayNode participants, int index, String userId, String state) {
        ObjectNode participant = mapper.createObjectNode().put("id", userId)
                .put("name", Store.text(store.users.get(userId), "name")).put("state", state);
        if (index < 0) participants.add(participant); else participants.set(index, participant);
    }

    // 24: buddy beacon, banners, user suggestions

    private ObjectNode beaconMessage(Req r) {
        String caller = r.needCaller();
        ObjectNode body = r.json();
        JsonNode point = body.path("point");
        if (!point.path("lat").isNumber() || !point.path("lon").isNumber()) {
            throw new ApiError(400, "point with lat and lon is required");
        }
        ObjectNode message = mapper.createObjectNode().put("userId", caller);
        message.set("point", point);
        message.put("timestamp", Store.text(body, "timestamp") != null ? Store.text(body, "timestamp") : now());
        store.beaconMessages.put(caller, message);
        return message;
    }

    /** The last positions of the users given who count the caller among their buddies. */
    private ObjectNode lastBeacons(Req r) {
        String caller = r.needCaller();
        ArrayNode messages = mapper.createArrayNode();
        for (String id : r.list("ids") == null ? Set.<String>of() : r.list("ids")) {
            ObjectNode message = store.beaconMessages.get(id);
            if (message != null && store.relation("buddies", id).contains(caller)) {
                messages.add(message);
            }
        }
        return mapper.createObjectNode().set("messages", messages);
    }

    private ObjectNode banners(Req r) {
        r.needCaller();
        ArrayNode banners = mapper.createArrayNode();
        for (JsonNode stored : store.root.path("profileBanners")) {
            ObjectNode banner = stored.deepCopy();
            String url = Store.text(banner, "buttonUrl");
            if (url != null && !url.startsWith("http")) {
                banner.put("buttonUrl", baseUrl + url);
            }
            banners.add(banner);
        }
        return mapper.createObjectNode().set("banners", banners);
    }

    private ObjectNode userSuggestions(Req r) {
        String q = r.q("q");
        if (q == null) {
            throw new ApiError(400, "q is required");
        }
        String caller = r.caller();
        ArrayNode users = mapper.createArrayNode();
        store.users.values().stream()
                .filter(u -> !u.path("id").asText().equals(caller) && lower(u, "name").contains(q.toLowerCase()))
                .limit(r.num("count", 10))
                .forEach(u -> {
                    ObjectNode suggestion = users.addObject().put("id", Store.text(u, "id")).put("name", Store.text(u, "name"));
                    if (u.path("image").has("id")) suggestion.put("profileImageId", u.path("image").path("id").asText());
                });
        return mapper.createObjectNode().set("users", users);
    }
}
