package contentserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-memory store of the content server stand-in ({@link ContentServer}): items, users, sessions,
 * social relations, challenge sign-ups and uploaded images, seeded from stubs/data/content.json.
 * Callers synchronize on the store.
 */
final class Store {

    /** A signed-in user's token. */
    record Session(String token, String userId, Instant expiresAt) {
    }

    /** Bytes of an uploaded image with their media type. */
    record Upload(byte[] bytes, String mediaType) {
    }

    final ObjectMapper mapper;
    final Map<String, ObjectNode> items = new LinkedHashMap<>();
    final Map<String, ObjectNode> users = new LinkedHashMap<>();
    final Set<String> deleted = new HashSet<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Set<String>> following = new HashMap<>();
    final Map<String, Set<String>> blocked = new HashMap<>();
    final Map<String, Map<String, Double>> participants = new HashMap<>();
    final Map<String, Set<String>> signups = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    /** Relations by name ("starred" lists, "buddies"), then by user: the ids the user holds. */
    final Map<String, Map<String, Set<String>>> relations = new HashMap<>();
    /** The last position each user shared. */
    final Map<String, ObjectNode> beaconMessages = new HashMap<>();
    /** Content reach events by content id, then by aspect: counts. */
    final Map<String, Map<String, Integer>> reach = new HashMap<>();
    /** Flight video orders by user, newest first. */
    final Map<String, List<ObjectNode>> flightVideos = new HashMap<>();
    /** Share tokens by content id. */
    final Map<String, String> shareTokens = new HashMap<>();
    final JsonNode root;
    private final SecureRandom random = new SecureRandom();
    private long nextId;

    Store(ObjectMapper mapper, InputStream data) throws IOException {
        this.mapper = mapper;
        root = mapper.readTree(data);
        for (JsonNode item : root.path("items")) {
            items.put(item.path("id").asText(), (ObjectNode) item);
        }
        for (JsonNode u : root.path("users")) {
            ObjectNode user = (ObjectNode) u;
            String id = user.path("id").asText();
            following.put(id, idSet(user.remove("following")));
            blocked.put(id, idSet(user.remove("blocked")));
            relation("buddies", id).addAll(idSet(user.remove("buddies")));
            if (user.remove("beacon") instanceof ObjectNode beacon) {
                beaconMessages.put(id, beacon.put("userId", id));
            }
            users.put(id, user);
        }
        root.path("challengeParticipants").fields().forEachRemaining(e -> {
            Map<String, Double> values = new LinkedHashMap<>();
            for (JsonNode p : e.getValue()) {
                values.put(p.path("userId").asText(), p.path("value").asDouble());
            }
            participants.put(e.getKey(), values);
        });
        for (String id : items.keySet()) {
            bumpId(id);
        }
        for (String id : users.keySet()) {
            bumpId(id);
        }
    }

    private static Set<String> idSet(JsonNode ids) {
        Set<String> set = new LinkedHashSet<>();
        if (ids != null) {
            ids.forEach(id -> set.add(id.asText()));
        }
        return set;
    }

    private void bumpId(String id) {
        try {
            nextId = Math.max(nextId, Long.parseLong(id) + 1);
        } catch (NumberFormatException ignored) {
            // non-numeric seed ids don't take part in numbering
        }
    }

    String newId() {
        return Long.toString(nextId++);
    }

    // Items

    static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    static String owner(JsonNode item) {
        return text(item.path("meta").path("author"), "id");
    }

    static Instant createdAt(JsonNode item) {
        try {
            return Instant.parse(item.path("meta").path("timestamp").path("createdAt").asText());
        } catch (DateTimeParseException e) {
            return Instant.EPOCH;
        }
    }

    static boolean isPublic(JsonNode item) {
        return !"private".equals(text(item, "visibility"));
    }

    /** A stored, not deleted item that is public or the caller's own; null otherwise. */
    ObjectNode visible(String id, String caller) {
        return visible(id, caller, null);
    }

    /**
     * A stored, not deleted item that is public, the caller's own, or shared with the share token
     * given; null otherwise.
     */
    ObjectNode visible(String id, String caller, String shareToken) {
        ObjectNode item = items.get(id);
        if (item == null || deleted.contains(id)) {
            return null;
        }
        boolean shared = shareToken != null && shareToken.equals(shareTokens.get(id));
        return isPublic(item) || shared || (caller != null && caller.equals(owner(item))) ? item : null;
    }

    /** Whether the user made the item or takes part in it (a group's or team activity's participants). */
    boolean isMember(JsonNode item, String userId) {
        if (userId.equals(owner(item))) {
            return true;
        }
        for (JsonNode participant : item.path("participants")) {
            if (userId.equals(text(participant, "id")) && !"requested".equals(text(participant, "state"))
                    && !"invited".equals(text(participant, "state"))) {
                return true;
            }
        }
        return false;
    }

    /** A stored, not deleted item of the given type, or null. */
    ObjectNode ofType(String id, String type) {
        ObjectNode item = items.get(id);
        return item != null && !deleted.contains(id) && type.equals(text(item, "type")) ? item : null;
    }

    /** The id given and the ids of all categories below it in the stored trees. */
    Set<String> categoryAndBelow(String id) {
        Set<String> ids = new HashSet<>();
        ids.add(id);
        List<JsonNode> trees = new ArrayList<>();
        root.path("routingTrees").forEach(trees::add);
        root.path("categoryTrees").forEach(trees::add);
        for (JsonNode tree : trees) {
            collectBelow(tree, id, false, ids);
        }
        return ids;
    }

    private static void collectBelow(JsonNode node, String id, boolean inside, Set<String> ids) {
        boolean here = inside || id.equals(text(node, "id"));
        if (here) {
            ids.add(node.path("id").asText());
        }
        for (JsonNode child : node.path("children")) {
            collectBelow(child, id, here, ids);
        }
    }

    /** Ids of the items in the user's lists (baskets). */
    Set<String> bookmarks(String userId) {
        Set<String> ids = new HashSet<>();
        if (userId == null) {
            return ids;
        }
        for (ObjectNode item : items.values()) {
            if ("basket".equals(text(item, "type")) && userId.equals(owner(item)) && !deleted.contains(text(item, "id"))) {
                item.path("contents").forEach(c -> ids.add(c.path("id").asText()));
            }
        }
        return ids;
    }

    // Users and sessions

    ObjectNode userByEmail(String email) {
        for (ObjectNode user : users.values()) {
            if (email.equalsIgnoreCase(user.path("email").asText())) {
                return user;
            }
        }
        return null;
    }

    ObjectNode publicProfile(ObjectNode user) {
        ObjectNode profile = user.deepCopy();
        profile.remove("email");
        profile.remove("password");
        profile.remove("accountSettings");
        profile.remove("membership");
        return profile;
    }

    ObjectNode newSession(ObjectNode user) {
        String token = newToken();
        Session session = new Session(token, user.path("id").asText(), Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS));
        sessions.put(token, session);
        ObjectNode answer = mapper.createObjectNode();
        answer.put("token", token);
        answer.put("userId", session.userId());
        answer.put("username", user.path("name").asText());
        answer.put("expiresAt", session.expiresAt().toString());
        return answer;
    }

    /** The user id of a live session's token, or null. */
    String userOf(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            return null;
        }
        if (session.expiresAt().isBefore(Instant.now())) {
            sessions.remove(token);
            return null;
        }
        return session.userId();
    }

    // Social

    Set<String> followingOf(String userId) {
        return following.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** The ids a user holds in a named relation ("starred", "buddies"). */
    Set<String> relation(String name, String userId) {
        return relations.computeIfAbsent(name, k -> new HashMap<>()).computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** The users who hold the id in a named relation. */
    List<String> holdersOf(String name, String id) {
        List<String> holders = new ArrayList<>();
        relations.getOrDefault(name, Map.of()).forEach((user, ids) -> {
            if (ids.contains(id)) {
                holders.add(user);
            }
        });
        return holders;
    }

    /** A random token, for sessions and share links. */
    String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    Set<String> blockedBy(String userId) {
        return blocked.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    List<String> followersOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : following.entrySet()) {
            if (e.getValue().contains(userId)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    // Output helpers

    ArrayNode array(Iterable<String> values) {
        ArrayNode array = mapper.createArrayNode();
        values.forEach(array::add);
        return array;
    }

    ObjectNode idAndName(String id, JsonNode from) {
        ObjectNode node = mapper.createObjectNode();
        node.put("id", id);
        node.put("name", from == null ? null : text(from, "name"));
        return node;
    }

    static <T> List<T> slice(List<T> list, int start, int count) {
        int from = Math.min(start, list.size());
        return list.subList(from, Math.min(list.size(), from + count));
    }
}
