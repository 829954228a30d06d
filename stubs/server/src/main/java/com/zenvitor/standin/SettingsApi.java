package com.zenvitor.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in part: the account settings the settings screens send (password, e-mail, account removal, reports, star user, notification sound).
 * <p>
 * On the account server: ChangePasswordNew and ChangeEmail check the old password hash of the
 * account the token names and keep the new hash (and e-mail); VerifyEmail prints the mail it would
 * send on the console, with a link (ConfirmEmail) that verifies the address when followed;
 * DeleteAccount removes the account (its e-mail, password and token stop working) and keeps the reason. On the chat relay: reportuser keeps each report. On the travel
 * interface: ApplyForVIP files the user's star user application ("-1", in application; see
 * {@link #vipState}) and SetNotifySoundState keeps the user's notification sound settings.
 */
public final class SettingsApi implements Part {
    private final StandIn standIn;
    /** Reports as sent: "ct", "uid" (the reported user), "rsn" (reason), "vr", "mysex", "uidsex". */
    public final List<Map<String, Object>> reports = new CopyOnWriteArrayList<Map<String, Object>>();
    /** Removed accounts: "userID", "email", "reason". */
    public final List<Map<String, Object>> deleted = new CopyOnWriteArrayList<Map<String, Object>>();
    private final Map<String, String> vip = new ConcurrentHashMap<String, String>();
    /** Notification sound settings by user id, as SetNotifySoundState sent them. */
    public final Map<String, Map<String, Object>> sound = new ConcurrentHashMap<String, Map<String, Object>>();
    /** The verification link last mailed to each user (by id), until it is followed. */
    public final Map<String, String> mailLinks = new ConcurrentHashMap<String, String>();

    SettingsApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        switch (ex.path) {
            case "/Account/v3/ChangePasswordNew":
                changePassword(ex);
                return true;
            case "/Account/v3/ChangeEmail":
                changeEmail(ex);
                return true;
            case "/Account/v3/VerifyEmail":
                Map<String, Object> asking = standIn.account.userByToken(ex.header("Authorization"));
                if (asking == null || ex.param("email") == null) {
                    ex.fail(401, Json.map("err", Json.map("code", 1, "message", "not signed in")));
                } else {
                    String link = standIn.url() + "/Account/v3/ConfirmEmail?token=" + UUID.randomUUID();
                    mailLinks.put((String) asking.get("userID"), link);
                    System.out.println("stand-in: e-mail verification mail to " + ex.param("email") + ": " + link);
                    ex.json(Json.map());
                }
                return true;
            case "/Account/v3/ConfirmEmail":
                for (Map.Entry<String, String> sent : mailLinks.entrySet()) {
                    if (sent.getValue().endsWith("=" + ex.param("token")) && mailLinks.remove(sent.getKey(), sent.getValue())) {
                        AccountApi.section(standIn.account.userById(sent.getKey()), "privateBase").put("emailState", 1);
                        ex.json(Json.map("verified", true));
                        return true;
                    }
                }
                ex.fail(404, Json.map("err", Json.map("code", 1, "message", "no such link")));
                return true;
            case "/Account/v3/DeleteAccount":
                delete(ex);
                return true;
            default:
        }
        if (ex.path.endsWith("/v4/apis/index.php") && "reportuser".equals(ex.params.get("method"))) {
            reports.add(Json.map("ct", ex.param("ct"), "uid", ex.param("uid"), "rsn", ex.param("rsn"), "vr", ex.json.get("vr"),
                    "mysex", ex.json.get("mysex"), "uidsex", ex.json.get("uidsex")));
            ex.json(Json.map("err", 0));
            return true;
        }
        String action = ex.params.get("action");
        if (!ex.path.endsWith("/Interface") || !("ApplyForVIP".equals(action) || "SetNotifySoundState".equals(action)))
            return false;
        Map<String, Object> user = standIn.account.userByToken(ex.param("AuthToken"));
        if (user == null || !user.get("userID").equals(ex.param("UserId"))) {
            ex.json(Json.map("code", "100001", "msg", "not signed in"));
            return true;
        }
        String id = (String) user.get("userID");
        if (action.equals("ApplyForVIP")) {
            // A star user stays one; anyone else's application waits for review.
            if (!"1".equals(vip.get(id)))
                vip.put(id, "-1");
            ex.json(Json.map("code", "000000", "data", Json.map("status", "-1".equals(vip.get(id)) ? "1" : "0")));
        } else {
            sound.put(id, Json.map("notify_sound_state", ex.param("notify_sound_state"), "notify_sound_melody",
                    ex.param("notify_sound_melody"), "notify_vibration_state", ex.param("notify_vibration_state")));
            ex.json(Json.map("code", "000000"));
        }
        return true;
    }

    /** The user's star user state as the star page reads it (is_vip): "-1" in application, "1" approved, "-2" failed, "" none. */
    public String vipState(String userId) {
        String state = vip.get(userId);
        return state == null ? "" : state;
    }

    private Map<String, Object> caller(Exchange ex) {
        String token = ex.param("authToken");
        return standIn.account.userByToken(token != null ? token : ex.header("Authorization"));
    }

    private void changePassword(Exchange ex) {
        Map<String, Object> user = caller(ex);
        if (user == null) {
            ex.fail(401, Json.map("err", Json.map("code", 1, "message", "not signed in")));
        } else if (!user.get("passwordHash").equals(ex.param("oldHash")) || ex.param("newHash") == null) {
            ex.json(Json.map("isSuccess", false, "reason", 1));
        } else {
            user.put("passwordHash", ex.param("newHash"));
            ex.json(Json.map("isSuccess", true));
        }
    }

    /** The new hash is the password salted with the new e-mail, as the app signs in with it afterwards. */
    private void changeEmail(Exchange ex) {
        Map<String, Object> user = caller(ex);
        String email = ex.param("newEmail");
        if (user == null) {
            ex.fail(401, Json.map("err", Json.map("code", 1, "message", "not signed in")));
        } else if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                || (standIn.account.userByEmail(email) != null && standIn.account.userByEmail(email) != user)) {
            ex.json(Json.map("isSuccess", false, "reason", 2));
        } else if (!user.get("passwordHash").equals(ex.param("oldHash")) || ex.param("newHash") == null) {
            ex.json(Json.map("isSuccess", false, "reason", 1));
        } else {
            user.put("email", email.trim());
            user.put("passwordHash", ex.param("newHash"));
            AccountApi.section(user, "privateBase").put("email", email.trim());
            AccountApi.section(user, "privateBase").put("emailState", 0);
            ex.json(Json.map("isSuccess", true));
        }
    }

    /** The app names the account by its nickname (or its id); the token must be that account's. */
    private void delete(Exchange ex) {
        Map<String, Object> user = standIn.account.userByToken(ex.header("Authorization"));
        String named = ex.param("userId");
        if (user == null || named == null || !(named.equals(user.get("userID"))
                || named.equals(AccountApi.section(user, "publicBase").get("nickname")))) {
            ex.fail(404, Json.map("err", Json.map("code", 6, "message", "no such account")));
            return;
        }
        deleted.add(Json.map("userID", user.get("userID"), "email", user.get("email"), "reason", ex.param("reason")));
        // Nothing the app can send matches the removed account any more.
        user.put("email", "");
        user.put("passwordHash", "");
        user.put("authorization", UUID.randomUUID().toString());
        AccountApi.section(user, "privateBase").put("state", 0);
        ex.json(Json.map());
    }

    /** The reports made about the user. */
    public List<Map<String, Object>> reportsOf(String userId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> report : reports)
            if (userId.equals(report.get("uid")))
                out.add(report);
        return out;
    }
}
