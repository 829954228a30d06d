package com.zenvitor.standin;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in part: the chat relay (/v4/apis/index.php?method=...): streams, rooms, messages, translate and speak.
 * Members are the account user ids the app sends as "uid" and "us". A stream token ("ct", also
 * handed out as the "serv" header, which the app sends back as "ct" on createchatroom and
 * getmessages) names its user; a user with an open stream is online, last seen at its last request
 * ({@link #presence}, which TravelUsersGet answers). createchatroom hands back the room of the same type and members
 * when there is one (the app opens a chat by user with no room id). Each room keeps its numbered
 * messages and the creator's data, in
 * which a member whose trash filter caught the creator (trash_st) has the room in the trash state.
 * A stream reply hands a member every room record and message not yet handed to that member, and
 * the status notices (type bit 512) the other members sent since, which take no number among the
 * room's messages: the app's receivers never store them (ChatManager.mutedFilter). There
 * is no translation service here: translate answers the text itself in its own language (not
 * translated); speaking (speak2) is not served. It also answers the find-a-pal user lists from
 * the accounts AccountApi keeps that fit the request's filters, a page at a time (other users' profiles,
 * TravelUsersGet, are TravelSearchApi's).
 */
public final class ChatApi implements Part {
    /** Type of the entry message every new room starts with (MessageFlags.FLAG_ENTRY, the system-message bit 8192). */
    private static final int ENTRY_TYPE = 1 << 13;
    /** Type bit of a status notice (MessageType.LIST), which the app sends with each message. */
    private static final int NOTICE_TYPE = 1 << 9;

    private final StandIn standIn;
    /** Stream token -> user id. */
    private final Map<String, String> streams = new ConcurrentHashMap<String, String>();
    /** User id -> time (millis) of that user's last stream request. */
    private final Map<String, Long> seen = new ConcurrentHashMap<String, Long>();
    /** Room id -> room record (without "m"); messages in {@link #messages}. */
    private final Map<String, Map<String, Object>> rooms = new ConcurrentHashMap<String, Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> messages = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    /** User id -> room id -> highest message number handed to that user (0: only the record). */
    private final Map<String, Map<String, Integer>> handed = new ConcurrentHashMap<String, Map<String, Integer>>();
    /** User id -> status notices not yet handed to that user. */
    private final Map<String, List<Map<String, Object>>> notices = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    /** Room and message numbers, unique in the process, so an app that met an earlier stand-in keeps them apart. */
    private static final AtomicInteger ids = new AtomicInteger(100);

    ChatApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        if (ex.path.endsWith("/UserProfile/v2/TravelFindAPal") || ex.path.endsWith("/UserProfile/v2/SocialFindAPalGame")) {
            // the other accounts that fit the body's filters, newest first: the page at skip, up to take
            String me = ex.header("UserId") != null ? ex.header("UserId") : ex.param("ownerId");
            List<Object> users = new ArrayList<Object>();
            for (Map<String, Object> user : standIn.account.users())
                if (!String.valueOf(user.get("userID")).equals(me) && palFits(AccountApi.section(user, "publicBase"), ex.json))
                    users.add(0, publicProfile(user));
            int skip = (int) Math.min(Math.max(number(ex.json.get("skip"), 0), 0), users.size());
            int end = (int) Math.min(skip + Math.max(number(ex.json.get("take"), users.size()), 0), users.size());
            ex.json(Json.map("users", new ArrayList<Object>(users.subList(skip, end)),
                    "meta", Json.map("cursor", "", "hasMore", end < users.size(), "success", true, "status", 0)));
            return true;
        }
        if (!ex.path.endsWith("/v4/apis/index.php"))
            return false;
        String method = String.valueOf(ex.params.get("method"));
        switch (method) {
            case "startstream": {
                String uid = ex.param("uid");
                String token = UUID.randomUUID().toString();
                streams.put(token, uid);
                seen.put(uid, System.currentTimeMillis());
                ex.replyHeaders.put("serv", token);
                ex.json(Json.map("err", 0, "data", Json.map("ct", token, "hpdevid", ex.param("hpdevid"), "dto", 0,
                        "rm", new ArrayList<Object>(), "crs", news(uid))));
                return true;
            }
            case "updatestream": {
                String uid = user(ex);
                if (uid == null)
                    return unknownStream(ex);
                List<Object> echo = new ArrayList<Object>();
                Object sent = ex.json.get("msgs");
                if (sent instanceof List)
                    for (Object m : (List<?>) sent)
                        echo.add(post(uid, asMap(m)));
                ex.json(Json.map("err", 0, "data", Json.map("msgs", echo, "crs", news(uid), "rm", new ArrayList<Object>())));
                return true;
            }
            case "getmessages": {
                String uid = user(ex);
                if (uid == null)
                    return unknownStream(ex);
                List<Object> crs = new ArrayList<Object>();
                Object asked = ex.json.get("crs");
                if (asked instanceof List)
                    for (Object a : (List<?>) asked) {
                        Map<String, Object> range = asMap(a);
                        String icid = String.valueOf(range.get("icid"));
                        if (rooms.containsKey(icid) && members(icid).contains(uid))
                            crs.add(record(icid, number(range.get("start_mn"), 0), number(range.get("end_mn"), Integer.MAX_VALUE) - 1));
                    }
                ex.json(Json.map("err", 0, "data", Json.map("msgs", new ArrayList<Object>(), "crs", crs)));
                return true;
            }
            case "createchatroom": {
                String uid = user(ex);
                if (uid == null) {
                    ex.json(Json.map("er", -5));
                    return true;
                }
                List<String> us = new ArrayList<String>();
                if (ex.json.get("us") instanceof List)
                    for (Object u : (List<?>) ex.json.get("us"))
                        us.add(String.valueOf(u));
                if (!us.contains(uid))
                    us.add(0, uid);
                String icid = roomOf(us, (int) number(ex.json.get("tp"), 0));
                if (icid == null)
                    icid = createRoom(uid, us, (int) number(ex.json.get("tp"), 0), ex.param("tp2"), ex.param("data"));
                handedTo(uid).put(icid, limn(icid));
                ex.json(Json.map("er", 0, "data", record(icid, 0, Integer.MAX_VALUE)));
                return true;
            }
            case "endstream":
                if (ex.param("ct") != null)
                    streams.remove(ex.param("ct"));
                ex.json(Json.map("err", 0));
                return true;
            case "translate":
                ex.json(Json.map("err", 0, "data", Json.map("txt", ex.param("is"), "fl", ex.param("fl"), "translit", "")));
                return true;
            default:
                return false;
        }
    }

    /**
     * Opens a room of the given members with its entry message (number 1) from the creator, stamped a millisecond
     * before the room's date, so before every later message; returns its id.
     */
    public String createRoom(String creator, List<String> members, int type, String type2, String data) {
        String icid = "r" + ids.incrementAndGet();
        long at = System.currentTimeMillis();
        Map<String, Object> room = Json.map("icid", icid, "tp", type, "tp2", type2 == null ? "" : type2, "u", creator,
                "us", new ArrayList<String>(members), "dt", time(at), "cguid", UUID.randomUUID().toString(), "v", true,
                "delto", 0, "lvi", 0, "lri", 0, "lpi", 0);
        if (data != null)
            room.put("data", trashed(data));
        messages.put(icid, new CopyOnWriteArrayList<Map<String, Object>>());
        post(creator, Json.map("icid", icid, "tp", ENTRY_TYPE, "msg", "", "guid", UUID.randomUUID().toString())).put("time", time(at - 1));
        rooms.put(icid, room);
        return icid;
    }

    /**
     * The creator's room data ("ust": member id -> {ap, trash_st}) as the members read it: a member
     * whose trash filter caught the creator (trash_st 1) has the room in the trash state (st 4).
     */
    @SuppressWarnings("unchecked")
    private static String trashed(String data) {
        Object parsed = Json.parse(data);
        Object ust = parsed instanceof Map ? ((Map<?, ?>) parsed).get("ust") : null;
        if (!(ust instanceof Map))
            return data;
        for (Object member : ((Map<?, ?>) ust).values())
            if (member instanceof Map && number(((Map<?, ?>) member).get("trash_st"), 0) == 1)
                ((Map<String, Object>) member).put("st", 4);
        return Json.write(parsed);
    }

    /**
     * Stores a message from a member and numbers it, or queues a status notice, unnumbered, for the
     * room's other members; returns the echo the sender's poll gets.
     */
    public Map<String, Object> post(String uid, Map<String, Object> sent) {
        String icid = String.valueOf(sent.get("icid"));
        List<Map<String, Object>> list = messages.get(icid);
        if (list == null)
            return Json.map("tid", sent.get("tid"), "guid", sent.get("guid"), "icid", icid, "id", 0);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        boolean notice = (number(sent.get("tp"), 1) & NOTICE_TYPE) != 0;
        synchronized (list) {
            m.put("tid", sent.get("tid"));
            m.put("tp", number(sent.get("tp"), 1));
            m.put("id", ids.incrementAndGet());
            if (!notice)
                m.put("msg_number", list.size() + 1);
            m.put("msg", sent.get("msg") == null ? "" : sent.get("msg"));
            m.put("uid", uid);
            m.put("tp2", number(sent.get("tp2"), 0));
            m.put("tp3", number(sent.get("tp3"), 0));
            m.put("data", sent.get("data") == null ? "" : sent.get("data"));
            m.put("guid", sent.get("guid") == null ? UUID.randomUUID().toString() : sent.get("guid"));
            m.put("time", now());
            m.put("icid", icid);
            if (!notice)
                list.add(m);
            else
                for (String member : members(icid))
                    if (!member.equals(uid))
                        notices.computeIfAbsent(member, k -> new CopyOnWriteArrayList<Map<String, Object>>()).add(m);
        }
        return m;
    }

    /** What other users see of an account: its public sections and their versions. */
    private static Map<String, Object> publicProfile(Map<String, Object> user) {
        return Json.map("publicBase", new LinkedHashMap<String, Object>(AccountApi.section(user, "publicBase")),
                "publicSocial", new LinkedHashMap<String, Object>(AccountApi.section(user, "publicSocial")),
                "versions", new LinkedHashMap<String, Object>(AccountApi.section(user, "versions")));
    }

    /**
     * The find-a-pal filters (SearchCriteria.toJsonWithTrust) as far as the account holds them: gender (0 any),
     * nationality and current location (country codes), fluent and learning languages (locales of langsNative
     * and langsLearn), interest, text (in the names) and age range (-1 open); the trust threshold is not held.
     */
    private static boolean palFits(Map<String, Object> base, Map<String, Object> body) {
        long gender = number(body.get("gender"), 0);
        String text = body.get("text") == null ? "" : String.valueOf(body.get("text")).trim().toLowerCase(Locale.ROOT);
        if (gender > 0 && gender != number(base.get("gender"), 0) || !anyOf(body.get("nationality"), base.get("nationality"))
                || !anyOf(body.get("currentLocation"), base.get("location")) || !anyOf(body.get("interest"), base.get("interestsArray"))
                || !anyOf(body.get("fluentLanguage"), locales(base.get("langsNative"))) || !anyOf(body.get("learningLanguage"), locales(base.get("langsLearn")))
                || !(base.get("firstName") + " " + base.get("lastName") + " " + base.get("nickname")).toLowerCase(Locale.ROOT).contains(text))
            return false;
        long from = number(body.get("ageFrom"), -1), to = number(body.get("ageTo"), -1);
        if (from <= 0 && to <= 0)
            return true;
        String birthday = String.valueOf(base.get("birthday"));
        if (birthday.length() < 10)
            return false;
        int age = LocalDate.parse(birthday.substring(0, 10)).until(LocalDate.now()).getYears();
        return (from <= 0 || age >= from) && (to <= 0 || age <= to);
    }

    /** Whether a filter list is empty or names one of the account's values (one value or a list). */
    private static boolean anyOf(Object wanted, Object held) {
        if (!(wanted instanceof List) || ((List<?>) wanted).isEmpty())
            return true;
        for (Object value : held instanceof List ? (List<?>) held : Collections.singletonList(held))
            if (value != null && ((List<?>) wanted).contains(String.valueOf(value)))
                return true;
        return false;
    }

    private static List<Object> locales(Object langs) {
        List<Object> out = new ArrayList<Object>();
        if (langs instanceof List)
            for (Object lang : (List<?>) langs)
                out.add(asMap(lang).get("locale"));
        return out;
    }

    /** The rooms a user is a member of. */
    public List<String> roomsOf(String uid) {
        List<String> out = new ArrayList<String>();
        for (String icid : rooms.keySet())
            if (members(icid).contains(uid))
                out.add(icid);
        return out;
    }

    /** The room of this type whose members are these users, or null. */
    private String roomOf(List<String> us, int type) {
        for (String icid : roomsOf(us.get(0)))
            if (number(rooms.get(icid).get("tp"), 0) == type && new HashSet<String>(members(icid)).equals(new HashSet<String>(us)))
                return icid;
        return null;
    }

    /** A room's messages, in number order. */
    public List<Map<String, Object>> messages(String icid) {
        List<Map<String, Object>> list = messages.get(icid);
        return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(list);
    }

    /** The user a stream token was handed to, or null. */
    public String streamUser(String token) {
        return token == null ? null : streams.get(token);
    }

    @SuppressWarnings("unchecked")
    private List<String> members(String icid) {
        return (List<String>) rooms.get(icid).get("us");
    }

    private int limn(String icid) {
        return messages.get(icid).size();
    }

    /** A room record with its messages numbered from..till (a new list, free to trim); lit and lvd carry its last message's time. */
    private Map<String, Object> record(String icid, long from, long till) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(rooms.get(icid));
        List<Object> m = new ArrayList<Object>();
        String lastTime = String.valueOf(out.get("dt"));
        for (Map<String, Object> msg : messages.get(icid)) {
            int n = ((Number) msg.get("msg_number")).intValue();
            if (n >= from && n <= till)
                m.add(msg);
            lastTime = String.valueOf(msg.get("time"));
        }
        out.put("limn", limn(icid));
        out.put("lid", limn(icid));
        out.put("lit", lastTime);
        out.put("lvd", lastTime);
        out.put("m", m);
        return out;
    }

    /** Every room record and message not yet handed to this user, marked as handed, with its waiting notices. */
    @SuppressWarnings("unchecked")
    private List<Object> news(String uid) {
        List<Object> crs = new ArrayList<Object>();
        if (uid == null)
            return crs;
        Map<String, Integer> seen = handedTo(uid);
        for (String icid : roomsOf(uid)) {
            Integer last = seen.get(icid);
            int limn = limn(icid);
            List<Map<String, Object>> queued = notices.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<Map<String, Object>>());
            List<Map<String, Object>> waiting = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> notice : queued)
                if (icid.equals(notice.get("icid")))
                    waiting.add(notice);
            if (last == null || last < limn || !waiting.isEmpty()) {
                Map<String, Object> record = record(icid, last == null ? 0 : last + 1, limn);
                // a member's own messages came back to it as the echo of its poll
                ((List<?>) record.get("m")).removeIf(m -> uid.equals(((Map<?, ?>) m).get("uid"))
                        && ((Number) ((Map<?, ?>) m).get("tp")).intValue() != ENTRY_TYPE);
                ((List<Object>) record.get("m")).addAll(waiting);
                queued.removeAll(waiting);
                crs.add(record);
                seen.put(icid, limn);
            }
        }
        return crs;
    }

    private Map<String, Integer> handedTo(String uid) {
        return handed.computeIfAbsent(uid, k -> new ConcurrentHashMap<String, Integer>());
    }

    private String user(Exchange ex) {
        String uid = streamUser(ex.param("ct"));
        if (uid != null)
            seen.put(uid, System.currentTimeMillis());
        return uid;
    }

    /**
     * A user's presence as the app's status cache reads it (a profile's "dynamic"): online (activityStatus 1)
     * while a stream of his is open, last seen at his stream's last request ("" if he never opened one).
     */
    public Map<String, Object> presence(String uid) {
        Long at = seen.get(uid);
        return Json.map("activityStatus", streams.containsValue(uid) ? 1 : 0, "lastSeen", at == null ? "" : time(at));
    }

    /** An unknown or dropped stream token: the app opens a new stream on this error. */
    private boolean unknownStream(Exchange ex) {
        ex.json(Json.map("err", -5));
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    private static long number(Object value, long fallback) {
        if (value instanceof Number)
            return ((Number) value).longValue();
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
