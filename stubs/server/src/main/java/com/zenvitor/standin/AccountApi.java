package com.zenvitor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in part: the account server (/Account/v3/...): ping, accounts, sign-in, external sign-in,
 * password reset, profile commits, and the users' public proxies (/UserProfile/v2/UsersProxyGet).
 * <p>
 * Each account is one map: "userID" (numeric text, from 5001, clear of the app's system account
 * ids), "email", "passwordHash" (as the app sends it), "authorization" (the login token, the same for every sign-in of the account) and the
 * profile sections "publicBase", "privateBase", "publicSocial", "privateSocial", "versions" (maps,
 * as the app reads them in the login's userProfile). Other parts look accounts up with
 * {@link #userByToken}, {@link #userById}, {@link #userByEmail}, {@link #users}, read a section with
 * {@link #section}, change one as TravelCommit does with {@link #commit}, and answer a profile with
 * {@link #userProfile}. Tests may add an account as if made earlier with {@link #addUser}.
 * <p>
 * Settings read at the stand-in's start (system properties): {@code standin.maintenance.code} with
 * {@code standin.maintenance.title}, {@code standin.maintenance.message}, {@code standin.maintenance.btnstyle}
 * (its button: 0 none, 1 browser, 2 store) and {@code standin.maintenance.btntext} give a maintenance rule,
 * which sign-in and account creation then answer with status 503 as {"maintenance": rule}, and the
 * ping too when it is a forced update (code 1): the app takes a server whose ping fails so as
 * unusable and shows the forced update on its sign-in screen; it shows the maintenance screen for
 * the rule a sign-in answers. {@code standin.flags} gives the ping's flags (default 0).
 */
public final class AccountApi implements Part {
    private static final String[] SECTIONS = {"publicBase", "privateBase", "publicSocial", "privateSocial", "versions"};
    private static final long REG_STEPS = 0x23F;
    private final StandIn standIn;
    private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<String, Map<String, Object>>();
    /** The maintenance rule ("code", "active", "title", "message", "btnstyle", "btntext"), or null when there is none. */
    public volatile Map<String, Object> maintenance;
    public volatile int flags = Integer.getInteger("standin.flags", 0);

    AccountApi(StandIn standIn) {
        this.standIn = standIn;
        String code = System.getProperty("standin.maintenance.code");
        if (code != null)
            maintenance = Json.map("code", Integer.parseInt(code), "active", true, "title", System.getProperty("standin.maintenance.title", ""),
                    "message", System.getProperty("standin.maintenance.message", ""),
                    "btnstyle", Integer.getInteger("standin.maintenance.btnstyle", 0), "btntext", System.getProperty("standin.maintenance.btntext", ""));
    }

    @Override
    public boolean handle(Exchange ex) {
        Map<String, Object> rule = maintenance;
        if (rule != null && (ex.path.equals("/Account/v3/TravelSignin") || ex.path.equals("/Account/v3/CreateTravelUser")
                || ex.path.equals("/Account/v3/TravelPing") && rule.get("code").equals(1))) {
            ex.fail(503, Json.map("maintenance", rule));
            return true;
        }
        switch (ex.path) {
            case "/Account/v3/TravelPing":
                ex.json(ping());
                return true;
            case "/Account/v3/HasAccount":
                Map<String, Object> known = userByIdentifier(ex.param("userIdentifier"));
                ex.json(Json.map("hasAccount", known != null, "email", known == null ? "" : known.get("email"),
                        "userIdentifierType", 0, "time", java.time.Instant.now().toString()));
                return true;
            case "/Account/v3/CreateTravelUser":
                create(ex);
                return true;
            case "/Account/v3/TravelSignin":
                signIn(ex);
                return true;
            case "/Account/v3/ExternalTravelSignin":
                ex.json(Json.map("err", Json.map("code", 10, "message", "outside sign-in can't be checked by the stand-in")));
                return true;
            case "/Account/v3/ResetPassword":
                Map<String, Object> user = userByEmail(ex.param("email"));
                if (user == null) {
                    ex.fail(404, Json.map("err", Json.map("code", 6, "message", "no such account")));
                } else {
                    System.out.println("stand-in: password reset mail for " + user.get("email"));
                    ex.json(Json.map());
                }
                return true;
            case "/Account/v3/TravelCommit":
                travelCommit(ex);
                return true;
            case "/UserProfile/v2/UsersProxyGet":
                List<Object> proxies = new ArrayList<Object>();
                Object ids = ex.json.get("users");
                if (ids instanceof List)
                    for (Object id : (List<?>) ids) {
                        Map<String, Object> u = userById(String.valueOf(id));
                        if (u != null) {
                            // the fields the app's UProfileProxy reads, as the account keeps them
                            Map<String, Object> proxy = new LinkedHashMap<String, Object>();
                            for (String field : new String[]{"userID", "firstName", "nickname", "gender", "birthday", "avatarUrl", "nationality", "profileType", "privileges"})
                                if (section(u, "publicBase").get(field) != null)
                                    proxy.put(field, section(u, "publicBase").get(field));
                            proxies.add(proxy);
                        }
                    }
                ex.json(Json.map("proxies", proxies));
                return true;
            default:
                return false;
        }
    }

    /** The account servers the app may choose, all this stand-in; each lets every outside sign-in be tried (bits 2|4|8|16). */
    private Map<String, Object> ping() {
        List<Object> endpoints = new ArrayList<Object>();
        String[] names = {"Asia", "China"};
        for (int i = 0; i < names.length; i++)
            endpoints.add(Json.map("id", i + 1, "compatibilities", 30, "name", names[i], "mirrorServer", standIn.url(),
                    "mirrorCdn", standIn.url(), "storage", storage(), "storageCdn", storage()));
        return Json.map("compatibilities", 30, "endpoints", endpoints, "flags", flags, "linksMarker", "");
    }

    private String storage() {
        return standIn.url() + "/storage";
    }

    private void create(Exchange ex) {
        String email = ex.param("email");
        if (email == null || email.trim().isEmpty() || ex.param("passwordHash") == null) {
            ex.json(Json.map("err", Json.map("code", 6, "message", "e-mail and password needed")));
            return;
        }
        if (userByEmail(email) != null) {
            ex.json(Json.map("err", Json.map("code", 7, "message", "e-mail taken")));
            return;
        }
        Map<String, Object> user = addUser(email, ex.param("passwordHash"), ex.param("firstName"));
        if (ex.param("appLangCur") != null)
            section(user, "privateBase").put("appLangCur", ex.param("appLangCur"));
        if (ex.param("versionMarker") != null)
            section(user, "privateBase").put("versionMarker", ex.param("versionMarker"));
        ex.json(login(user));
    }

    private void signIn(Exchange ex) {
        Map<String, Object> user;
        if (ex.param("authorization") != null) {
            user = userByToken(ex.param("authorization"));
            if (user != null && ex.param("userId") != null && !ex.param("userId").equals(user.get("userID")))
                user = null;
        } else {
            user = userByEmail(ex.param("email"));
            if (user != null && !user.get("passwordHash").equals(ex.param("passwordHash")))
                user = null;
        }
        ex.json(user == null ? Json.map("err", Json.map("code", 1, "message", "e-mail or password incorrect")) : login(user));
    }

    private void travelCommit(Exchange ex) {
        Map<String, Object> user = userByToken(ex.header("Authorization"));
        if (user == null) {
            ex.fail(401, Json.map("err", Json.map("code", 1, "message", "not signed in")));
            return;
        }
        for (String name : SECTIONS) {
            Object sent = ex.json.get(name);
            if (sent instanceof String)
                sent = Json.parse((String) sent);
            if (sent instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> changes = (Map<String, Object>) sent;
                commit(user, name, changes);
            }
        }
        // The registration's steps 1-3 (birthday 1, gender 2, photo 4, nationality 8, location 16, languages 32,
        // trip 512) make the account complete (regState 1); a hosting place (1024) and services (2048) may be left out.
        Object fields = section(user, "privateBase").get("regFields");
        if (fields instanceof Number && (((Number) fields).longValue() & REG_STEPS) == REG_STEPS)
            section(user, "privateBase").put("regState", 1);
        ex.json(Json.map("userProfile", userProfile(user)));
    }

    /** The login reply: token, profile, and every server of the account named as this stand-in. */
    private Map<String, Object> login(Map<String, Object> user) {
        String u = standIn.url();
        return Json.map("authorization", user.get("authorization"), "userProfile", userProfile(user),
                "endpointData", Json.map("travel", u, "session", u, "chat", u, "mirror", u, "mirrorCdn", u,
                        "storage", storage(), "storageCdn", storage(), "storageDirect", storage(), "files", u,
                        "ping", u + "/ping", "revision", 1),
                "revision", 1);
    }

    /**
     * Makes an account as CreateTravelUser does: active (privateBase state 1), an ordinary user (publicBase
     * roleType 1, the role the app lets chat from a pal's page; privileges 1, a live account, where the app
     * takes 0 or bit 128 as deleted or banned), with the features this app version has (features 4, the
     * game, which Play on a pal's page checks), at offset 0 (publicBase timeZone, in seconds, the app's own
     * default, which its device open sends again only when it differs), its registration left to
     * the app, whose TravelCommit of every step completes it (a test wanting a complete profile at once puts
     * privateBase regState 1 before signing in).
     */
    public synchronized Map<String, Object> addUser(String email, String passwordHash, String firstName) {
        String id = String.valueOf(5001 + accounts.size());
        Map<String, Object> user = Json.map("userID", id, "email", email.trim(), "passwordHash", passwordHash,
                "authorization", UUID.randomUUID().toString());
        for (String name : SECTIONS)
            user.put(name, new LinkedHashMap<String, Object>());
        section(user, "publicBase").putAll(Json.map("userID", id, "firstName", firstName == null ? "" : firstName, "roleType", 1,
                "privileges", 1, "features", 4, "timeZone", 0));
        section(user, "privateBase").putAll(Json.map("email", email.trim(), "state", 1));
        section(user, "versions").putAll(Json.map("verPublicSocial", 0, "verPrivateSocial", 0));
        accounts.put(id, user);
        return user;
    }

    /**
     * Merges changed fields into one profile section, as TravelCommit does. A change to a social
     * section counts up its version.
     */
    public synchronized void commit(Map<String, Object> user, String name, Map<String, Object> changes) {
        section(user, name).putAll(changes);
        if (!changes.isEmpty() && (name.equals("publicSocial") || name.equals("privateSocial"))) {
            String key = name.equals("publicSocial") ? "verPublicSocial" : "verPrivateSocial";
            section(user, "versions").put(key, ((Number) section(user, "versions").get(key)).longValue() + 1);
        }
    }

    /** The userProfile of replies: a copy of the account's profile sections. */
    public synchronized Map<String, Object> userProfile(Map<String, Object> user) {
        Map<String, Object> profile = new LinkedHashMap<String, Object>();
        for (String name : SECTIONS)
            profile.put(name, new LinkedHashMap<String, Object>(section(user, name)));
        return profile;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> section(Map<String, Object> user, String name) {
        return (Map<String, Object>) user.get(name);
    }

    /** The account whose login token this is (the Authorization header, AuthToken field or "at"), or null. */
    public synchronized Map<String, Object> userByToken(String authorization) {
        for (Map<String, Object> user : accounts.values())
            if (user.get("authorization").equals(authorization))
                return user;
        return null;
    }

    public synchronized Map<String, Object> userById(String id) {
        return id == null ? null : accounts.get(id);
    }

    public synchronized Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> user : accounts.values())
            if (email != null && ((String) user.get("email")).equalsIgnoreCase(email.trim()))
                return user;
        return null;
    }

    /** By e-mail or by nickname. */
    private synchronized Map<String, Object> userByIdentifier(String identifier) {
        Map<String, Object> user = userByEmail(identifier);
        if (user == null)
            for (Map<String, Object> u : accounts.values())
                if (identifier != null && identifier.equals(section(u, "publicBase").get("nickname")))
                    return u;
        return user;
    }

    public synchronized List<Map<String, Object>> users() {
        return new ArrayList<Map<String, Object>>(accounts.values());
    }
}
