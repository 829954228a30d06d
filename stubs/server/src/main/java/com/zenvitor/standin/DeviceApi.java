package com.zenvitor.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in part: the device session (/api/Device/v1/...): StartSession checks the login token
 * ("uid", "at") and opens a session with its own token; UpdateSession (the poll) keeps it and hands
 * back the commands queued for its user; EndSession/Logout close it; PutRelations/GetRelations keep
 * the relations of the user whose device session token the body names. Other parts reach a user's
 * open session with {@link #sessionOf} and queue a command for the next poll with {@link #send}.
 */
public final class DeviceApi implements Part {
    /** The server's rules, given to each new device session as verinfo.rules: bit 1, text translation, is served. */
    public volatile int rules = 1;
    /** The newest app version, given as verinfo.lastver; from -Dstandin.lastver at start, else the version the device runs. */
    public volatile String lastver = System.getProperty("standin.lastver");
    private final StandIn standIn;
    /** Open sessions by session token: "token", "userID", "mm" (meta marker), "device" (the StartSession body), "started" (nanoTime). */
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();
    private final Map<String, List<Object>> commands = new ConcurrentHashMap<String, List<Object>>();
    /** Each user's relation entries by uuid. */
    private final Map<String, Map<String, Map<String, Object>>> relations = new ConcurrentHashMap<String, Map<String, Map<String, Object>>>();

    DeviceApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handle(Exchange ex) {
        switch (ex.path) {
            case "/api/Device/v1/StartSession":
                start(ex);
                return true;
            case "/api/Device/v1/UpdateSession":
                Map<String, Object> session = sessions.get(String.valueOf(ex.param("token")));
                if (session == null)
                    ex.json(Json.map("err", 3));
                else
                    ex.json(Json.map("err", 0, "mm", session.get("mm"), "pieces", new ArrayList<Object>(),
                            "commands", drain((String) session.get("userID"))));
                return true;
            case "/api/Device/v1/EndSession":
            case "/api/Device/v1/Logout":
                sessions.remove(String.valueOf(ex.param("token")));
                ex.json(Json.map("err", 0));
                return true;
            case "/api/Device/v1/PutRelations":
            case "/api/Device/v1/GetRelations":
                // the device session the body's token names, and so its user
                Map<String, Object> user = sessions.get(String.valueOf(ex.param("token")));
                if (user == null) {
                    ex.fail(401, Json.map("err", 1));
                    return true;
                }
                Map<String, Map<String, Object>> kept = relations.computeIfAbsent((String) user.get("userID"), k -> new ConcurrentHashMap<String, Map<String, Object>>());
                List<Object> answer = new ArrayList<Object>();
                for (Object item : (List<?>) ex.json.getOrDefault("entries", new ArrayList<Object>()))
                    if (ex.path.endsWith("GetRelations")) {
                        if (kept.containsKey(item))
                            answer.add(kept.get(item));
                    } else
                        put((String) user.get("userID"), kept, (Map<String, Object>) item);
                ex.json(Json.map("err", 0, "entries", answer));
                return true;
            default:
                return false;
        }
    }

    private void start(Exchange ex) {
        Map<String, Object> user = standIn.account.userByToken(ex.param("at"));
        if (user == null || !user.get("userID").equals(ex.param("uid"))) {
            ex.json(Json.map("err", 1));
            return;
        }
        String token = UUID.randomUUID().toString();
        // The meta marker the device sent is kept, so its stored chat state stays valid.
        String mm = ex.param("mm") != null && !ex.param("mm").isEmpty() ? ex.param("mm") : "mm-" + token;
        sessions.put(token, Json.map("token", token, "userID", user.get("userID"), "mm", mm, "device", ex.json, "started", System.nanoTime()));
        ex.json(Json.map("err", 0, "token", token, "mm", mm, "hpdevid", ex.param("hpdevid"),
                "verinfo", Json.map("rules", rules, "svcfeatures", 0, "lastver", lastver != null ? lastver : ex.param("appver")),
                "pieces", new ArrayList<Object>(), "commands", drain((String) user.get("userID"))));
    }

    /**
     * Keeps an entry the app put (its uuid, userB, type, action, time, prot), and queues the entries command
     * (data type 7) that tells the device the server has it (command 1); an entry put with action 3 is removed
     * instead, and command 2 tells the device the removal is done.
     */
    private void put(String userId, Map<String, Map<String, Object>> kept, Map<String, Object> entry) {
        kept.values().removeIf(e -> Objects.equals(e.get("userB"), entry.get("userB")) && Objects.equals(e.get("type"), entry.get("type")));
        boolean removal = ((Number) entry.get("action")).intValue() == 3;
        if (!removal)
            kept.put((String) entry.get("uuid"), entry);
        send(userId, Json.map("dtp", 7, "cmd", removal ? 2 : 1, "memA", entry.get("uuid"), "memB", String.valueOf(entry.get("type")),
                "ver", entry.get("prot"), "data", Json.write(Json.map("userB", entry.get("userB"), "date", entry.get("time")))));
    }

    private List<Object> drain(String userId) {
        List<Object> queued = commands.remove(userId);
        return queued != null ? queued : new ArrayList<Object>();
    }

    /** The user's open session (the newest), or null. */
    public Map<String, Object> sessionOf(String userId) {
        Map<String, Object> found = null;
        for (Map<String, Object> session : sessions.values())
            if (session.get("userID").equals(userId) && (found == null || (Long) session.get("started") > (Long) found.get("started")))
                found = session;
        return found;
    }

    /** Queues a session command (JCommand JSON) for the user's next StartSession or poll. */
    public void send(String userId, Map<String, Object> command) {
        commands.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<Object>()).add(command);
    }
}
