package com.zenvitor.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in part: phone and identity document verification. Phone: the account server's
 * AttachPhone, whose code goes to this server's console instead of an SMS, and is checked when it
 * comes back. Documents: the chat index's editUserDocs, which keeps the uploaded documents of each
 * user. A verified number goes into the account's privateBase (phone, phoneState 1) and sets the phone
 * bit (2) of publicBase's verifyFlags, which the app reads as a verified phone. Error codes
 * as the app reads them: 0 verified, 1 ask for a code, 3 code sent, 14 no code pending, 30 invalid
 * number, 32 wrong code, 33 number verified by another account.
 */
public final class VerifyApi implements Part {
    private final StandIn standIn;
    private final SecureRandom random = new SecureRandom();
    /** Per user: the number a code was sent to and the code, {phone, code}. */
    private final Map<String, String[]> pending = new ConcurrentHashMap<String, String[]>();
    /** Per user: the verified number. */
    private final Map<String, String> phones = new ConcurrentHashMap<String, String>();
    /** Per user: the documents registered, as the app sent them. */
    private final Map<String, List<Object>> documents = new ConcurrentHashMap<String, List<Object>>();

    VerifyApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        if (ex.path.endsWith("/AttachPhone")) {
            attachPhone(ex);
            return true;
        }
        if (ex.path.endsWith("index.php") && "editUserDocs".equals(ex.param("method"))) {
            editUserDocs(ex);
            return true;
        }
        return false;
    }

    /** The code last sent to the user, or null when none is pending. */
    public String code(String userId) {
        String[] sent = pending.get(userId);
        return sent == null ? null : sent[1];
    }

    public String phone(String userId) {
        return phones.get(userId);
    }

    public List<Object> documents(String userId) {
        List<Object> docs = documents.get(userId);
        return docs == null ? new ArrayList<Object>() : docs;
    }

    private void attachPhone(Exchange ex) {
        Map<String, Object> account = standIn.account.userByToken(ex.header("Authorization"));
        String user = account == null ? null : (String) account.get("userID");
        String phone = ex.param("phone") == null ? "" : ex.param("phone").replaceAll("\\D", "");
        String desired = ex.param("desiredError");
        String code = ex.param("verifyCode");
        if (user == null) {
            ex.fail(401, Json.map("err", error(15, "not signed in")));
        } else if (desired != null && Integer.parseInt(desired) > 0) {
            ex.json(Json.map("err", error(Integer.parseInt(desired), "")));
        } else if (code != null) {
            String[] sent = pending.get(user);
            if (sent == null || !sent[0].equals(phone)) {
                ex.json(Json.map("err", error(14, "no code pending")));
            } else if (!sent[1].equals(code)) {
                ex.json(Json.map("err", error(32, "wrong code")));
            } else {
                pending.remove(user);
                phones.put(user, phone);
                standIn.account.commit(account, "privateBase", Json.map("phone",
                        Json.map("number", "+" + phone, "code", ex.param("code2")), "phoneState", 1));
                Object flags = AccountApi.section(account, "publicBase").get("verifyFlags");
                standIn.account.commit(account, "publicBase", Json.map("verifyFlags", (flags instanceof Number ? ((Number) flags).intValue() : 0) | 2));
                ex.json(Json.map("err", error(0, ""), "userID", user, "userProfile", standIn.account.userProfile(account)));
            }
        } else if (phone.length() < 8 || phone.length() > 15) {
            ex.json(Json.map("err", error(30, "invalid number")));
        } else if (phones.containsValue(phone) && !phone.equals(phones.get(user))) {
            ex.json(Json.map("err", error(33, "number in use")));
        } else if (ex.param("step") == null) {
            ex.json(Json.map("err", error(1, "")));
        } else {
            String made = String.format("%04d", random.nextInt(10000));
            pending.put(user, new String[]{phone, made});
            System.out.println("stand-in SMS to +" + phone + ": your code P-" + made);
            ex.json(Json.map("err", error(3, ""), "lastD", made.substring(3)));
        }
    }

    private static Map<String, Object> error(int code, String message) {
        return Json.map("code", code, "message", message, "mins", 0);
    }

    @SuppressWarnings("unchecked")
    private void editUserDocs(Exchange ex) {
        Object docs = ex.json.get("docs");
        if (!(docs instanceof List) || ((List<Object>) docs).isEmpty()) {
            ex.json(Json.map("err", 15));
            return;
        }
        for (Object doc : (List<Object>) docs) {
            String user = String.valueOf(((Map<String, Object>) doc).get("userId"));
            documents.computeIfAbsent(user, k -> new CopyOnWriteArrayList<Object>()).add(doc);
        }
        ex.json(Json.map("err", 0, "docs", docs));
    }
}
