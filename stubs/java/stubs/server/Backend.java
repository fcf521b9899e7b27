/*
 * Holds all records in insertion-ordered maps keyed by ids from one counter; handle checks the
 * session and dispatches on method and path, and each handler checks ownership through mine before
 * changing state. Deletes cascade from a journey to its towns and on to their tags, activities,
 * notes, images and buddies. Replies are built with obj, and sync rebuilds the caller's lists from
 * all state. handle is synchronized, so calls never overlap.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

/**
 * Stands in for the app's back end, which can't be had (not part of the app): the state and every
 * route of the web API that the app calls through web/Services.java (users and sessions, my city, nations,
 * journeys with their trip towns and flagships, flags, tags, activities, notes and their images,
 * groups, requests with notifications and sharing, the full and per-type sync), replying in the
 * JSON web/Parser.java reads. State lives in memory; StubServer carries the HTTP side.
 */
final class Backend {

    /**
     * Privilege ids are 1-based indexes into this array: id 2 names triptown, as buddy and
     * shareSource rely on.
     */
    static final String[] PRIVILEGES = {"flag", "triptown", "priorities", "schedule", "activity", "note"};
    static final List<String> TAG_TYPES = Arrays.asList("none", "golden", "silver", "landmark");
    static final List<String> REQUEST_TYPES = Arrays.asList("friend", "tripbuddy", "triptown", "flagship", "note", "activity", "location");
    /**
     * Routes that skip the session check in handle; every other route needs a known apiKey whose
     * user id matches the idUser header.
     */
    static final List<String> OPEN = Arrays.asList("POST login", "POST register", "POST registerfb", "POST forgotpassword");

    /** A refused call: the HTTP status and a short reason. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    /** One call: its text fields, uploaded files, auth headers, the caller and the image base URL. */
    static final class Call {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String apiKey, idUser, images;
        User me;
    }

    static final class User { long id; String username, name, salt, hash, photo, typeDevice, tokenDevice; final Set<Long> nations = new TreeSet<>(), friends = new TreeSet<>(); }
    static final class Journey { long id, idUser, lastUpdate; String name; }
    static final class Flagship { long id, idUser, lastUpdate; String name, formattedAddress, placeId; }
    static final class Town { long id, idJourney, idFlagship, lastUpdate; String name; }
    static final class MyCity { long id, idJourney, idTown, idFlagship, lastUpdate; }
    static final class Flag { long id, idFlagship, lastUpdate; String title, photo, description, url; }
    static final class Tag { long id, idTown, idFlag, lastUpdate; String type, name; List<Long> categories; }
    static final class Activity { long id, idTown, lastUpdate; Long idTag; String start, end, nameLocation, photo, title; double latitude, longitude; int isTriptix; }
    static final class Group { long id, lastUpdate; String name; final List<Long> users = new ArrayList<>(); }
    static final class Note { long id, idTown, lastUpdate; String title, description; }
    static final class Image { long id, idUser; Long idNote; String name; }
    static final class Buddy { long id, idUser, idTown, lastUpdate; List<Long> privileges; }
    static final class Request { long id, idSender, idReceiver, lastUpdate; String type, status; JsonElement idData; Shared shared; }
    static final class Notice { long id, idUser, idUserFrom, lastUpdate; String text; Request request; }
    static final class Shared { long id, idSender, idReceiver, lastUpdate; String type, title, description, start, end, nameLocation, photo; double latitude, longitude; List<String> images; }

    private long sequence;
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Journey> journeys = new LinkedHashMap<>();
    final Map<Long, Flagship> flagships = new LinkedHashMap<>();
    final Map<Long, Town> towns = new LinkedHashMap<>();
    final Map<Long, MyCity> myCities = new LinkedHashMap<>();
    final Map<Long, Flag> flags = new LinkedHashMap<>();
    final Map<Long, Tag> tags = new LinkedHashMap<>();
    final Map<Long, Activity> activities = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Note> notes = new LinkedHashMap<>();
    final Map<Long, Image> images = new LinkedHashMap<>();
    final Map<Long, Buddy> buddies = new LinkedHashMap<>();
    final Map<Long, Request> requests = new LinkedHashMap<>();
    final Map<Long, Notice> notices = new LinkedHashMap<>();
    final Map<Long, Shared> shared = new LinkedHashMap<>();

    /** Runs one call of the API (path relative to /api/v1/) and gives the reply body. */
    synchronized JsonElement handle(String method, String path, Call c) {
        String route = method + " " + path;
        if (!OPEN.contains(route)) {
            Long id = c.apiKey == null ? null : sessions.get(c.apiKey);
            // The id is compared as text, so a key issued to user 7 is refused unless idUser is
            // exactly 7.
            if (id == null || !String.valueOf(id).equals(c.idUser)) throw new Fail(401, "no session");
            c.me = users.get(id);
        }
        switch (route) {
            case "POST login": return login(c);
            case "POST register": return register(c);
            case "POST registerfb": return registerFacebook(c);
            case "POST updateuser": return updateUser(c);
            case "GET logout": sessions.remove(c.apiKey); return new JsonObject();
            case "POST forgotpassword": return forgotPassword(c);
            case "GET users": return search(c);
            case "PUT updateusernations": return nations(c);
            case "POST mycity": return myCity(c);
            case "POST journey": return journey(c);
            case "POST journey/city": return journeyCity(c);
            case "PUT journey": return journeyRename(c);
            case "POST flag": return flag(c);
            case "POST tag": return tag(c);
            case "PUT tag": return tagUpdate(c);
            case "POST updatetagcategories": return tagCategories(c);
            case "POST activity": case "POST updateactivity": return activity(c, path.equals("updateactivity"));
            case "POST note/tmp/image": case "POST note/image": return noteImage(c, path.equals("note/image"));
            case "POST note": case "PUT note": return note(c, method.equals("PUT"));
            case "POST group": return group(c);
            case "POST request": return request(c);
            case "POST requests": return requestGroup(c);
            case "PUT request": return answer(c);
            case "GET update": return obj("updates", sync(c));
            default:
        }
        // Per-type sync: update/Tag maps through SYNC_KEYS to tags; update/Journey replies with
        // journeysDeep instead, whose rows carry their towns and flagships.
        if (method.equals("GET") && path.startsWith("update/")) {
            JsonElement list = sync(c).get(SYNC_KEYS.get(path.substring(7)));
            if (list == null) throw new Fail(404, "no such list");
            return obj("updates", path.equals("update/Journey") ? journeysDeep(c) : list);
        }
        if (method.equals("DELETE") && path.startsWith("journey/")) {
            removeJourney(mine(journeys, id(path.substring(8)), j -> j.idUser, c));
            return new JsonObject();
        }
        if (method.equals("DELETE") && path.startsWith("flags/")) {
            Flag f = mine(flags, id(path.substring(6)), x -> flagships.get(x.idFlagship).idUser, c);
            // Tag ids are collected first so removeTag can change the tags map without disturbing
            // the stream over it.
            tags.values().stream().filter(t -> t.idFlag == f.id).map(t -> t.id).collect(Collectors.toList()).forEach(this::removeTag);
            flags.remove(f.id);
            return new JsonObject();
        }
        if (method.equals("DELETE") && path.startsWith("note/image/")) {
            Image i = mine(images, id(path.substring(11)), this::imageOwner, c);
            images.remove(i.id);
            uploads.remove(i.name);
            return new JsonObject();
        }
        throw new Fail(404, "no route " + route);
    }

    static final Map<String, String> SYNC_KEYS = new HashMap<>();

    static {
        String[] pairs = {"Journey", "journeys", "Flagship", "flagships", "Flag", "flags", "Tag", "tags", "Triptown", "triptowns",
                "Friend", "friends", "Request", "requests", "Group", "groups", "Tripbuddy", "tripbuddies", "Note", "notes",
                "Notification", "notifications"};
        for (int i = 0; i < pairs.length; i += 2) SYNC_KEYS.put(pairs[i], pairs[i + 1]);
    }

    // ---- users and sessions

    private JsonElement login(Call c) {
        User u = byUsername(c.fields.get("username"));
        // A user made through registerfb has no hash, so password login always fails for it.
        if (u == null || u.hash == null || !u.hash.equals(hash(u.salt, text(c, "password")))) throw new Fail(401, "wrong username or password");
        return session(u, c);
    }

    private JsonElement register(Call c) {
        String username = text(c, "username"), password = text(c, "password");
        if (byUsername(username) != null) throw new Fail(409, "username taken");
        User u = newUser(username, text(c, "name"), store(file(c, "photo")));
        u.salt = Long.toHexString(random.nextLong());
        u.hash = hash(u.salt, password);
        return session(u, c);
    }

    private JsonElement registerFacebook(Call c) {
        String username = text(c, "username");
        // The access token must be present but is not checked; an existing username simply gets a
        // new session.
        text(c, "access_token");
        User u = byUsername(username);
        if (u == null) u = newUser(username, text(c, "name"), c.files.containsKey("photo") ? store(c.files.get("photo")) : null);
        return session(u, c);
    }

    private JsonElement updateUser(Call c) {
        c.me.name = text(c, "name");
        c.me.photo = store(file(c, "photo"));
        return user(c.me, c.apiKey, c);
    }

    private JsonElement forgotPassword(Call c) {
        User u = byUsername(text(c, "email"));
        if (u == null) throw new Fail(404, "unknown email");
        String token = Long.toHexString(random.nextLong());
        System.out.println("stub server: password reset for " + u.username + ", token " + token);
        return obj("email", u.username);
    }

    private JsonElement search(Call c) {
        String q = c.fields.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        // An empty search gives no users; otherwise names containing the text, caller excluded,
        // each with the flagship name of their city or empty.
        return obj("users", list(users.values(), u -> !q.isEmpty() && u.id != c.me.id && u.name.toLowerCase(Locale.ROOT).contains(q),
                u -> obj("idUser", u.id, "name", u.name, "city", myCities.containsKey(u.id) ? flagships.get(myCities.get(u.id).idFlagship).name : "",
                        "photo", url(u.photo, c))));
    }

    private User newUser(String username, String name, String photo) {
        User u = new User();
        u.id = next();
        u.username = username;
        u.name = name;
        u.photo = photo;
        users.put(u.id, u);
        return u;
    }

    private User byUsername(String username) {
        return users.values().stream().filter(u -> u.username.equalsIgnoreCase(String.valueOf(username).trim())).findFirst().orElse(null);
    }

    private JsonElement session(User u, Call c) {
        u.typeDevice = c.fields.get("typeDevice");
        u.tokenDevice = c.fields.get("tokenDevice");
        // Each login makes a new key from two random longs and leaves older keys in sessions, so
        // several stay valid.
        String apiKey = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(apiKey, u.id);
        return user(u, apiKey, c);
    }

    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- nations, my city, journeys

    private JsonElement nations(Call c) {
        List<Long> ids = ids(c, "nations");
        c.me.nations.clear();
        c.me.nations.addAll(ids);
        return obj("usernations", list(c.me.nations, n -> true, n -> obj("idNation", n, "idUser", c.me.id)));
    }

    private JsonElement myCity(Call c) {
        MyCity old = myCities.get(c.me.id);
        // Setting my city again deletes the previous my-city journey with all its towns before
        // making a new one.
        if (old != null) removeJourney(journeys.get(old.idJourney));
        Journey j = newJourney(c.me, text(c, "name"));
        Town t = addTown(j, c.fields.get("placeId"), c.fields.get("name"), c.fields.get("formattedAddress"));
        MyCity m = new MyCity();
        m.id = next();
        m.idJourney = j.id;
        m.idTown = t.id;
        m.idFlagship = t.idFlagship;
        m.lastUpdate = System.currentTimeMillis();
        myCities.put(c.me.id, m);
        return obj("idMycity", m.id, "flagship", flagship(flagships.get(t.idFlagship)), "triptown", town(t), "journey", journey(j),
                "lastUpdate", date(m.lastUpdate));
    }

    private JsonElement journey(Call c) {
        JsonArray cities = array(c, "cities");
        Journey j = newJourney(c.me, text(c, "name"));
        JsonArray out = new JsonArray();
        for (JsonElement e : cities) {
            if (!e.isJsonObject()) throw new Fail(400, "bad city");
            JsonObject city = e.getAsJsonObject();
            Town t = addTown(j, str(city, "placeId"), str(city, "name"), str(city, "formattedAddress"));
            JsonObject row = town(t);
            row.add("flagship", flagship(flagships.get(t.idFlagship)));
            out.add(row);
        }
        JsonObject reply = journey(j);
        reply.add("triptowns", out);
        return reply;
    }

    private JsonElement journeyCity(Call c) {
        Journey j = mine(journeys, id(c, "idJourney"), x -> x.idUser, c);
        Town t = addTown(j, c.fields.get("placeId"), c.fields.get("name"), c.fields.get("formattedAddress"));
        j.lastUpdate = t.lastUpdate;
        JsonObject reply = journey(j);
        reply.add("triptown", town(t));
        reply.add("flagship", flagship(flagships.get(t.idFlagship)));
        return reply;
    }

    private JsonElement journeyRename(Call c) {
        Journey j = mine(journeys, id(c, "idJourney"), x -> x.idUser, c);
        j.name = text(c, "name");
        j.lastUpdate = System.currentTimeMillis();
        return journey(j);
    }

    private Journey newJourney(User u, String name) {
        Journey j = new Journey();
        j.id = next();
        j.idUser = u.id;
        j.name = name;
        j.lastUpdate = System.currentTimeMillis();
        journeys.put(j.id, j);
        return j;
    }

    /** Places a city in a journey: a new trip town on the owner's flagship for that place (made if new). */
    private Town addTown(Journey j, String placeId, String name, String formattedAddress) {
        if (placeId == null || placeId.isEmpty() || name == null || name.isEmpty()) throw new Fail(400, "placeId and name needed");
        // Flagships are per user and place id: a second town in the same place reuses the first
        // flagship.
        Flagship f = flagships.values().stream().filter(x -> x.idUser == j.idUser && x.placeId.equals(placeId)).findFirst().orElse(null);
        if (f == null) {
            f = new Flagship();
            f.id = next();
            f.idUser = j.idUser;
            f.placeId = placeId;
            f.name = name;
            f.formattedAddress = formattedAddress == null ? name : formattedAddress;
            f.lastUpdate = System.currentTimeMillis();
            flagships.put(f.id, f);
        }
        Town t = new Town();
        t.id = next();
        t.idJourney = j.id;
        t.idFlagship = f.id;
        t.name = name;
        t.lastUpdate = System.currentTimeMillis();
        towns.put(t.id, t);
        return t;
    }

    private void removeJourney(Journey j) {
        // Collected into a list first because removeTown removes from towns while the loop runs.
        towns.values().stream().filter(t -> t.idJourney == j.id).collect(Collectors.toList()).forEach(this::removeTown);
        myCities.values().removeIf(m -> m.idJourney == j.id);
        journeys.remove(j.id);
    }

    private void removeTown(Town t) {
        tags.values().stream().filter(x -> x.idTown == t.id).map(x -> x.id).collect(Collectors.toList()).forEach(this::removeTag);
        activities.values().removeIf(a -> a.idTown == t.id);
        // Images of each note in the town go before the notes themselves, since they are found by
        // note id.
        for (Note n : notes.values()) if (n.idTown == t.id) images.values().removeIf(i -> i.idNote != null && i.idNote == n.id);
        notes.values().removeIf(n -> n.idTown == t.id);
        buddies.values().removeIf(b -> b.idTown == t.id);
        myCities.values().removeIf(m -> m.idTown == t.id);
        towns.remove(t.id);
    }

    private void removeTag(long idTag) {
        activities.values().stream().filter(a -> a.idTag != null && a.idTag == idTag).forEach(a -> a.idTag = null);
        tags.remove(idTag);
    }

    // ---- flags, tags, activities

    private JsonElement flag(Call c) {
        Flagship fs = mine(flagships, id(c, "idFlagship"), x -> x.idUser, c);
        Flag f = new Flag();
        f.id = next();
        f.idFlagship = fs.id;
        f.title = text(c, "title");
        f.description = c.fields.getOrDefault("description", "");
        f.url = text(c, "url");
        f.photo = c.files.containsKey("photo") ? store(c.files.get("photo")) : null;
        f.lastUpdate = System.currentTimeMillis();
        flags.put(f.id, f);
        return flag(f, c);
    }

    private JsonElement tag(Call c) {
        Town t = mine(towns, id(c, "idTriptown"), this::townOwner, c);
        Flag f = mine(flags, id(c, "idFlag"), x -> flagships.get(x.idFlagship).idUser, c);
        Tag tag = new Tag();
        tag.id = next();
        tag.idTown = t.id;
        tag.idFlag = f.id;
        tag.type = "none";
        tag.name = text(c, "name");
        tag.categories = ids(c, "categories");
        tag.lastUpdate = System.currentTimeMillis();
        tags.put(tag.id, tag);
        return tag(tag);
    }

    private JsonElement tagUpdate(Call c) {
        // A tag's owner is the owner of its town's journey, not of its flag.
        Tag tag = mine(tags, id(c, "idTag"), x -> townOwner(towns.get(x.idTown)), c);
        String type = text(c, "type");
        if (!TAG_TYPES.contains(type)) throw new Fail(400, "bad type");
        tag.type = type;
        tag.name = text(c, "name");
        tag.lastUpdate = System.currentTimeMillis();
        return tag(tag);
    }

    private JsonElement tagCategories(Call c) {
        Tag tag = mine(tags, id(c, "idTag"), x -> townOwner(towns.get(x.idTown)), c);
        tag.categories = ids(c, "categories");
        tag.lastUpdate = System.currentTimeMillis();
        return tag(tag);
    }

    private JsonElement activity(Call c, boolean update) {
        Activity a;
        if (update) {
            a = mine(activities, id(c, "idActivity"), x -> townOwner(towns.get(x.idTown)), c);
        } else {
            a = new Activity();
            a.idTown = mine(towns, id(c, "idTriptown"), this::townOwner, c).id;
            // An absent idTag, or the text null, makes an untagged activity; otherwise the tag
            // must be the caller's.
            String idTag = c.fields.getOrDefault("idTag", "null");
            a.idTag = idTag.equals("null") ? null : mine(tags, id(idTag), x -> townOwner(towns.get(x.idTown)), c).id;
        }
        try {
            a.latitude = Double.parseDouble(text(c, "latitude"));
            a.longitude = Double.parseDouble(text(c, "longitude"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad position");
        }
        if (!text(c, "isTriptix").matches("[01]")) throw new Fail(400, "bad isTriptix");
        a.isTriptix = Integer.parseInt(c.fields.get("isTriptix"));
        a.title = text(c, "title");
        a.start = wallClock(text(c, "dateStartHour"));
        a.end = wallClock(text(c, "dateEndHour"));
        a.nameLocation = c.fields.getOrDefault("nameLocation", "");
        if (c.files.containsKey("photo")) a.photo = store(c.files.get("photo"));
        if (!update) a.id = next();
        a.lastUpdate = System.currentTimeMillis();
        activities.put(a.id, a);
        return activity(a, c);
    }

    /** Keeps the wall-clock time the client sent ("yyyy-MM-dd HH:mm:ss Z"), so it round-trips in the device zone. */
    private static String wallClock(String sent) {
        if (!sent.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*")) throw new Fail(400, "bad date " + sent);
        // Keeps the first 19 characters, dropping the zone, and adds .000 to fit the yyyy-MM-dd
        // HH:mm:ss.SSS reply format.
        return sent.substring(0, 19) + ".000";
    }

    // ---- notes and their images

    private JsonElement noteImage(Call c, boolean attached) {
        Image i = new Image();
        // note/tmp/image leaves idNote null, so the image waits, owned by its uploader, for a
        // later POST note to claim it by name.
        if (attached) i.idNote = mine(notes, id(c, "idNote"), x -> townOwner(towns.get(x.idTown)), c).id;
        i.id = next();
        i.idUser = c.me.id;
        i.name = store(file(c, "images"));
        images.put(i.id, i);
        return obj("noteimage", obj("name", i.name));
    }

    private JsonElement note(Call c, boolean update) {
        Note n;
        if (update) {
            n = mine(notes, id(c, "idNote"), x -> townOwner(towns.get(x.idTown)), c);
        } else {
            n = new Note();
            n.idTown = mine(towns, id(c, "idTriptown"), this::townOwner, c).id;
            // Each listed name must match an unclaimed upload of the caller; ids are set only
            // after all names are found, so one bad name claims none.
            List<Image> claimed = new ArrayList<>();
            for (JsonElement e : array(c, "images")) {
                String name = e.isJsonPrimitive() ? e.getAsString() : "";
                Image i = images.values().stream().filter(x -> x.idNote == null && x.idUser == c.me.id && x.name.equals(name)).findFirst()
                        .orElseThrow(() -> new Fail(400, "no uploaded image " + name));
                claimed.add(i);
            }
            n.id = next();
            claimed.forEach(i -> i.idNote = n.id);
        }
        n.title = text(c, "title");
        n.description = c.fields.getOrDefault("description", "");
        n.lastUpdate = System.currentTimeMillis();
        notes.put(n.id, n);
        return note(n, c);
    }

    private long imageOwner(Image i) {
        // A free image belongs to its uploader; an attached one to whoever owns the note's town.
        return i.idNote == null ? i.idUser : townOwner(towns.get(notes.get(i.idNote).idTown));
    }

    // ---- groups, requests, notifications, sharing

    private JsonElement group(Call c) {
        Group g = new Group();
        g.users.add(c.me.id);
        for (long id : ids(c, "users")) {
            // Members other than the caller must be friends; duplicates are dropped and the caller
            // is always first.
            if (!c.me.friends.contains(id)) throw new Fail(400, "not a friend: " + id);
            if (!g.users.contains(id)) g.users.add(id);
        }
        g.id = next();
        g.name = text(c, "name");
        g.lastUpdate = System.currentTimeMillis();
        groups.put(g.id, g);
        return group(g);
    }

    private JsonElement request(Call c) {
        User to = users.get(id(c, "idUserReceiver"));
        if (to == null) throw new Fail(404, "unknown user");
        if (to.id == c.me.id) throw new Fail(400, "request to yourself");
        return request(send(c, to), c);
    }

    private JsonElement requestGroup(Call c) {
        Group g = groups.get(id(c, "idGroup"));
        if (g == null || !g.users.contains(c.me.id)) throw new Fail(404, "unknown group");
        Request first = null;
        for (long id : g.users) {
            if (id == c.me.id) continue;
            Request r = send(c, users.get(id));
            if (first == null) first = r;
        }
        if (first == null) throw new Fail(400, "nobody else in the group");
        return request(first, c);
    }

    private Request send(Call c, User to) {
        String type = text(c, "type");
        if (!REQUEST_TYPES.contains(type)) throw new Fail(400, "bad type");
        // idData is parsed as JSON and checked by shareSource before anything is stored, so a bad
        // or foreign item leaves no request.
        JsonElement data = c.fields.containsKey("idData") ? parse(c.fields.get("idData")) : JsonNull.INSTANCE;
        shareSource(c.me, type, data);
        Request r = new Request();
        r.id = next();
        r.idSender = c.me.id;
        r.idReceiver = to.id;
        r.type = type;
        r.status = "sent";
        r.idData = data;
        r.lastUpdate = System.currentTimeMillis();
        requests.put(r.id, r);
        notify(to, c.me, c.me.name + " sent you a " + type + " request", r);
        return r;
    }

    private JsonElement answer(Call c) {
        Request r = requests.get(id(c, "idRequest"));
        if (r == null) throw new Fail(404, "unknown request");
        if (r.idReceiver != c.me.id) throw new Fail(403, "not yours to answer");
        if (!r.status.equals("sent")) throw new Fail(409, "already answered");
        String status = text(c, "status");
        if (!status.equals("accepted") && !status.equals("declined")) throw new Fail(400, "bad status");
        User from = users.get(r.idSender);
        // The source is checked again on accept, so an item deleted or no longer the sender's
        // since sending makes the answer fail with the request still sent.
        if (status.equals("accepted")) accept(r, from, c.me, shareSource(from, r.type, r.idData));
        r.status = status;
        r.lastUpdate = System.currentTimeMillis();
        notify(from, c.me, c.me.name + " " + status + " your " + r.type + " request", r);
        return request(r, c);
    }

    /** The item a request of this type hands on, checked to be the sender's: null where there is none. */
    private Object shareSource(User from, String type, JsonElement data) {
        try {
            switch (type) {
                case "tripbuddy":
                    // tripbuddy idData is an object with idTriptown and a privileges list of
                    // numbers from 1 to the count of PRIVILEGES.
                    Town t = towns.get(data.getAsJsonObject().get("idTriptown").getAsLong());
                    for (JsonElement p : data.getAsJsonObject().getAsJsonArray("privileges"))
                        if (p.getAsLong() < 1 || p.getAsLong() > PRIVILEGES.length) throw new Fail(400, "bad privilege");
                    return owned(t, t == null ? 0 : townOwner(t), from);
                case "triptown":
                    Town town = towns.get(data.getAsLong());
                    return owned(town, town == null ? 0 : townOwner(town), from);
                case "flagship":
                    Flagship f = flagships.get(data.getAsLong());
                    return owned(f, f == null ? 0 : f.idUser, from);
                case "note":
                    Note n = notes.get(data.getAsLong());
                    return owned(n, n == null ? 0 : townOwner(towns.get(n.idTown)), from);
                case "activity":
                    Activity a = activities.get(data.getAsLong());
                    return owned(a, a == null ? 0 : townOwner(towns.get(a.idTown)), from);
                case "location":
                    return new double[]{data.getAsJsonObject().get("latitude").getAsDouble(), data.getAsJsonObject().get("longitude").getAsDouble()};
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            if (e instanceof Fail) throw e;
            throw new Fail(400, "bad idData for " + type);
        }
    }

    private static Object owned(Object item, long owner, User from) {
        if (item == null) throw new Fail(404, "shared item is gone");
        if (owner != from.id) throw new Fail(403, "not the sender's");
        return item;
    }

    private void accept(Request r, User from, User to, Object source) {
        long now = System.currentTimeMillis();
        if (r.type.equals("friend")) {
            from.friends.add(to.id);
            to.friends.add(from.id);
        } else if (r.type.equals("tripbuddy")) {
            Buddy b = new Buddy();
            b.id = next();
            b.idUser = to.id;
            b.idTown = ((Town) source).id;
            b.privileges = new ArrayList<>();
            r.idData.getAsJsonObject().getAsJsonArray("privileges").forEach(p -> b.privileges.add(p.getAsLong()));
            b.lastUpdate = now;
            buddies.put(b.id, b);
        } else if (r.type.equals("note") || r.type.equals("activity") || r.type.equals("location")) {
            Shared s = new Shared();
            s.id = next();
            s.idSender = from.id;
            s.idReceiver = to.id;
            s.type = r.type;
            s.lastUpdate = now;
            if (source instanceof Note) {
                Note n = (Note) source;
                s.title = n.title;
                s.description = n.description;
                s.images = images.values().stream().filter(i -> i.idNote != null && i.idNote == n.id).map(i -> i.name).collect(Collectors.toList());
            } else if (source instanceof Activity) {
                Activity a = (Activity) source;
                s.title = a.title;
                s.start = a.start;
                s.end = a.end;
                s.nameLocation = a.nameLocation;
                s.latitude = a.latitude;
                s.longitude = a.longitude;
                s.photo = a.photo;
            } else {
                s.latitude = ((double[]) source)[0];
                s.longitude = ((double[]) source)[1];
            }
            shared.put(s.id, s);
            r.shared = s;
        }
    }

    private void notify(User to, User from, String text, Request r) {
        Notice n = new Notice();
        n.id = next();
        n.idUser = to.id;
        n.idUserFrom = from.id;
        n.text = text;
        n.request = r;
        n.lastUpdate = System.currentTimeMillis();
        notices.put(n.id, n);
    }

    // ---- sync: always the caller's full current sets

    private JsonObject sync(Call c) {
        long me = c.me.id;
        MyCity m = myCities.get(me);
        return obj("nations", new ArrayList<>(c.me.nations),
                "journeys", list(journeys.values(), j -> j.idUser == me, this::journey),
                "triptowns", list(towns.values(), t -> townOwner(t) == me, this::town),
                "flagships", list(flagships.values(), f -> f.idUser == me, this::flagship),
                "mycity", m == null ? null : obj("idMycity", m.id, "idFlagship", m.idFlagship, "idTriptown", m.idTown, "idJourney", m.idJourney,
                        "isRemoved", false, "lastUpdate", date(m.lastUpdate)),
                "flags", list(flags.values(), f -> flagships.get(f.idFlagship).idUser == me, f -> flag(f, c)),
                "tags", list(tags.values(), t -> townOwner(towns.get(t.idTown)) == me, this::tag),
                "activities", list(activities.values(), a -> townOwner(towns.get(a.idTown)) == me, a -> activity(a, c)),
                "friends", list(c.me.friends, id -> true, id -> obj("idUser", id, "name", users.get(id).name, "photo", url(users.get(id).photo, c))),
                "groups", list(groups.values(), g -> g.users.contains(me), this::group),
                "notes", list(notes.values(), n -> townOwner(towns.get(n.idTown)) == me, n -> note(n, c)),
                "tripbuddies", list(buddies.values(), b -> b.idUser == me || townOwner(towns.get(b.idTown)) == me, this::buddy),
                "requests", list(requests.values(), r -> r.idSender == me || r.idReceiver == me, r -> request(r, c)),
                "notifications", list(notices.values(), n -> n.idUser == me, n -> obj("idNotification", n.id, "text", n.text, "isRead", "false",
                        "idRequest", n.request.id, "idUserFrom", n.idUserFrom, "lastUpdate", date(n.lastUpdate), "request", request(n.request, c))),
                "shared", list(shared.values(), s -> s.idReceiver == me, s -> shared(s, c)));
    }

    private JsonArray journeysDeep(Call c) {
        return list(journeys.values(), j -> j.idUser == c.me.id, j -> {
            JsonObject row = journey(j);
            row.add("triptowns", list(towns.values(), t -> t.idJourney == j.id, t -> {
                JsonObject town = town(t);
                town.add("flagship", flagship(flagships.get(t.idFlagship)));
                return town;
            }));
            return row;
        });
    }

    // ---- JSON in the shapes web/Parser.java reads, keys in its order

    private JsonObject user(User u, String apiKey, Call c) {
        return obj("id", u.id, "idUser", u.id, "apiKey", apiKey, "name", u.name, "email", u.username, "username", u.username, "photo", url(u.photo, c));
    }

    private JsonObject journey(Journey j) {
        return obj("idJourney", j.id, "name", j.name, "lastUpdate", date(j.lastUpdate), "isRemoved", false);
    }

    private JsonObject town(Town t) {
        return obj("idTriptown", t.id, "name", t.name, "startDate", null, "endDate", null, "idFlagship", t.idFlagship, "idJourney", t.idJourney,
                "lastUpdate", date(t.lastUpdate), "isRemoved", false);
    }

    private JsonObject flagship(Flagship f) {
        return obj("idFlagship", f.id, "idUser", f.idUser, "name", f.name, "formattedAddress", f.formattedAddress, "placeId", f.placeId,
                "lastUpdate", date(f.lastUpdate), "isRemoved", false);
    }

    private JsonObject flag(Flag f, Call c) {
        return obj("idFlag", f.id, "title", f.title, "photo", url(f.photo, c), "description", f.description, "url", f.url,
                "idFlagship", f.idFlagship, "city", flagships.get(f.idFlagship).name, "isRemoved", false, "lastUpdate", date(f.lastUpdate));
    }

    private JsonObject tag(Tag t) {
        return obj("idTag", t.id, "idTriptown", t.idTown, "type", t.type, "idFlag", t.idFlag, "name", t.name, "lastUpdate", date(t.lastUpdate),
                "categories", list(t.categories, x -> true, x -> obj("idCategory", x)));
    }

    private JsonObject activity(Activity a, Call c) {
        return obj("idActivity", a.id, "startHour", obj("date", a.start), "endHour", obj("date", a.end), "nameLocation", a.nameLocation,
                "photo", url(a.photo, c), "title", a.title, "latitude", a.latitude, "longitude", a.longitude, "isTriptix", a.isTriptix,
                "idTriptown", a.idTown, "idTag", a.idTag, "isRemoved", false, "lastUpdate", date(a.lastUpdate));
    }

    private JsonObject group(Group g) {
        return obj("idGroup", g.id, "name", g.name, "lastUpdate", date(g.lastUpdate), "channelGroup", String.valueOf(g.id),
                "users", list(g.users, x -> true, x -> obj("idUser", x, "name", users.get(x).name)));
    }

    private JsonObject note(Note n, Call c) {
        return obj("idNote", n.id, "title", n.title, "description", n.description, "idTriptown", n.idTown, "lastUpdate", date(n.lastUpdate),
                "images", list(images.values(), i -> i.idNote != null && i.idNote == n.id,
                        i -> obj("idImage", i.id, "idNote", n.id, "photo", url(i.name, c), "isRemoved", false)));
    }

    /**
     * Privilege id x becomes PRIVILEGES[x - 1], so id 1 is flag.
     */
    private JsonObject buddy(Buddy b) {
        return obj("idTripbuddy", b.id, "idUser", b.idUser, "idTriptown", b.idTown, "lastUpdate", date(b.lastUpdate),
                "privileges", list(b.privileges, x -> true, x -> obj("idPrivilege", x, "name", PRIVILEGES[(int) (long) x - 1])));
    }

    private JsonObject request(Request r, Call c) {
        JsonObject o = obj("idRequest", r.id, "idUserReceiver", r.idReceiver, "nameUserReceiver", users.get(r.idReceiver).name,
                "idUserSender", r.idSender, "nameUserSender", users.get(r.idSender).name, "type", r.type, "status", r.status,
                "idData", r.idData, "lastUpdate", date(r.lastUpdate));
        // Only accepted sharing requests carry data, and only while their shared record still
        // exists.
        if (r.shared != null && shared.containsKey(r.shared.id)) o.add("data", obj("sharedLocation", shared(r.shared, c)));
        return o;
    }

    private JsonObject shared(Shared s, Call c) {
        JsonObject o = obj("idShared", s.id, "idUserSender", s.idSender, "idUserReceiver", s.idReceiver, "type", s.type);
        if (s.type.equals("location")) {
            return merge(o, obj("latitude", s.latitude, "longitude", s.longitude, "lastUpdate", date(s.lastUpdate)));
        } else if (s.type.equals("note")) {
            return merge(o, obj("title", s.title, "description", s.description, "lastUpdate", date(s.lastUpdate),
                    "images", s.images.stream().map(name -> url(name, c)).collect(Collectors.toList())));
        }
        return merge(o, obj("title", s.title, "dateStartHour", obj("date", s.start), "dateEndHour", obj("date", s.end),
                "nameLocation", s.nameLocation, "latitude", s.latitude, "longitude", s.longitude, "photo", url(s.photo, c),
                "lastUpdate", date(s.lastUpdate)));
    }

    // ---- helpers

    private long next() {
        // One counter for all record kinds and upload names, so ids never repeat across maps; the
        // first id is 1.
        return ++sequence;
    }

    private long townOwner(Town t) {
        return journeys.get(t.idJourney).idUser;
    }

    private JsonObject date(long millis) {
        return obj("date", format.format(new Date(millis)));
    }

    private static String url(String image, Call c) {
        return image == null ? "" : c.images + image;
    }

    /** Keeps an upload and gives its name under /api/images/, with the extension its magic bytes tell. */
    private String store(byte[] data) {
        String name = "img" + next() + "." + StubServer.imageType(data)[0];
        uploads.put(name, data);
        return name;
    }

    private static <X> X mine(Map<Long, X> map, long id, ToLongFunction<X> owner, Call c) {
        X x = map.get(id);
        if (x == null) throw new Fail(404, "unknown id " + id);
        if (owner.applyAsLong(x) != c.me.id) throw new Fail(403, "not yours");
        return x;
    }

    private static String text(Call c, String key) {
        String v = c.fields.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, key + " needed");
        return v;
    }

    private static byte[] file(Call c, String key) {
        byte[] data = c.files.get(key);
        if (data == null || data.length == 0) throw new Fail(400, key + " file needed");
        return data;
    }

    private static long id(Call c, String key) {
        return id(text(c, key));
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad id " + s);
        }
    }

    private static JsonElement parse(String json) {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            throw new Fail(400, "bad JSON " + json);
        }
    }

    private static JsonArray array(Call c, String key) {
        JsonElement e = parse(text(c, key));
        if (!e.isJsonArray()) throw new Fail(400, key + " must be a list");
        return e.getAsJsonArray();
    }

    private static List<Long> ids(Call c, String key) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : array(c, key)) {
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new Fail(400, "bad id in " + key);
            ids.add(e.getAsLong());
        }
        return ids;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static <X> JsonArray list(Collection<X> items, Predicate<X> keep, Function<X, JsonElement> show) {
        JsonArray a = new JsonArray();
        for (X x : new ArrayList<>(items)) if (keep.test(x)) a.add(show.apply(x));
        return a;
    }

    private static JsonObject merge(JsonObject o, JsonObject more) {
        more.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    /**
     * Takes alternating keys and values; keys keep their insertion order, which the reply shapes
     * depend on.
     */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    private static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            ((Collection<?>) v).forEach(x -> a.add(json(x)));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }
}
