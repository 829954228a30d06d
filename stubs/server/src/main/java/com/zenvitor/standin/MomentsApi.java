/*
 * Answers moments calls by the request's "method" parameter. The index.php methods serve paged
 * slices of data/moments-*.json lists. The moments.php methods read and change five in-memory
 * lists: posts (comments are posts carrying "tid"), likes, follows, notices and flags. Likes,
 * comments and follows by one user on another's content add a notice for the owner. New ids come
 * from a counter as decimal strings starting at "101". Times come from now(), UTC text that
 * strictly increases with each call, so plain string comparison orders records by creation, and
 * the initix/startix/lvdate cursors rely on that.
 */
package com.zenvitor.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in part: moments (/v4/apis/moments.php?method=...): posts, comments, likes, follows, profile counts, notices, news, tutorials, stories.
 * Posts, comments, likes, follows, flags and notices are what the app wrote, kept in memory; the
 * reader is the chat stream's user (ChatApi) named by the request's "ct". News, tutorials and
 * stories (index.php getnews, gettutorials, gettravelstories) are read from data/moments-*.json.
 */
public final class MomentsApi implements Part {
    private final StandIn standIn;
    /** Posts and comments (a comment has "tid", its post's id), oldest first. */
    private final List<Map<String, Object>> posts = new CopyOnWriteArrayList<Map<String, Object>>();
    /** Likes: uid (who), tid (post), tp (like type). */
    private final List<Map<String, Object>> likes = new CopyOnWriteArrayList<Map<String, Object>>();
    /** Follows: uid (follower), fid (followed), crdate. */
    private final List<Map<String, Object>> follows = new CopyOnWriteArrayList<Map<String, Object>>();
    /** Notices: to (whose), uid and uidam (who acted), atp (1 follow, 2 like, 3 comment), pid, ldate, data. */
    private final List<Map<String, Object>> notices = new CopyOnWriteArrayList<Map<String, Object>>();
    /** Flags: uid (who), tid (post). */
    private final List<Map<String, Object>> reports = new CopyOnWriteArrayList<Map<String, Object>>();
    private final AtomicLong ids = new AtomicLong(100);
    private long last;

    MomentsApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        String method = String.valueOf(ex.params.get("method"));
        if (ex.path.endsWith("/apis/index.php")) {
            if (method.equals("getnews"))
                ex.json(reply("count", (long) data("news").size(), "news", page(data("news"), ex)));
            else if (method.equals("gettravelstories"))
                ex.json(reply("count", (long) data("stories").size(), "stories", page(data("stories"), ex)));
            else if (method.equals("gettutorials"))
                ex.json(reply("sections", tutorials(ex)));
            else
                return false;
            return true;
        }
        if (!ex.path.endsWith("/apis/moments.php"))
            return false;
        String me = standIn.chat.streamUser(ex.param("ct"));
        switch (method) {
            case "getpost":
                ex.json(reply("posts", feed(ex, me)));
                return true;
            case "getpostbyid": {
                List<Object> items = new ArrayList<Object>();
                for (Object id : list(ex.json.get("ids")))
                    if (find(String.valueOf(id)) != null)
                        items.add(shown(find(String.valueOf(id)), me));
                ex.json(reply("posts", Json.map("hm", 0, "items", items)));
                return true;
            }
            case "putpost":
            case "putcomment": {
                List<Object> items = new ArrayList<Object>();
                Object sent = ex.json.containsKey("comments") ? ex.json.get("comments") : ex.json.get("posts");
                for (Object one : list(sent))
                    items.add(shown(write(map(one), me), me));
                ex.json(reply(method.equals("putpost") ? "posts" : "comments", Json.map("items", items)));
                return true;
            }
            case "getcomment":
                ex.json(reply("comments", comments(ex, me)));
                return true;
            case "putlike": {
                List<Object> items = new ArrayList<Object>();
                for (Object one : list(ex.json.get("likes"))) {
                    Map<String, Object> entry = map(one);
                    like(me != null ? me : str(entry.get("uid")), str(entry.get("tid")), str(entry.get("tp")));
                    items.add(entry);
                }
                ex.json(reply("likes", Json.map("items", items)));
                return true;
            }
            case "putfollow": {
                List<Object> items = new ArrayList<Object>();
                for (Object one : list(ex.json.get("follows")))
                    items.add(follow(me, str(map(one).get("uid"))));
                ex.json(reply("follows", Json.map("items", items)));
                return true;
            }
            case "unfollow":
                for (Object uid : list(ex.json.get("uids")))
                    for (Map<String, Object> f : follows)
                        if (f.get("uid").equals(me) && f.get("fid").equals(str(uid)))
                            follows.remove(f);
                ex.json(Json.map("err", 0, "data", new LinkedHashMap<String, Object>()));
                return true;
            case "getfollows":
                ex.json(reply("follows", fans(ex)));
                return true;
            case "getprofile": {
                List<Object> items = new ArrayList<Object>();
                for (Object uid : list(ex.json.get("uids")))
                    items.add(counts(str(uid)));
                ex.json(reply("profiles", Json.map("items", items)));
                return true;
            }
            case "gethistoryforme":
                ex.json(reply("history", history(ex, me)));
                return true;
            case "getcounthistoryforme": {
                String since = ex.param("lvdate");
                long count = 0;
                String last = since == null ? "" : since;
                for (Map<String, Object> n : notices)
                    if (n.get("to").equals(me) && (since == null || str(n.get("ldate")).compareTo(since) > 0)) {
                        count++;
                        last = str(n.get("ldate")).compareTo(last) > 0 ? str(n.get("ldate")) : last;
                    }
                ex.json(reply("historycount", Json.map("count", count, "lvdate", last, "types", new ArrayList<Object>())));
                return true;
            }
            case "report": {
                Map<String, Object> flag = new LinkedHashMap<String, Object>(ex.json);
                flag.put("uid", me);
                reports.add(flag);
                ex.json(reply("report", new LinkedHashMap<String, Object>()));
                return true;
            }
            default:
                ex.fail(404, Json.map("err", 1, "error", "no method " + method));
                return true;
        }
    }

    /** Stores a post (or, with "tid", a comment) as the app sends it, or applies its state to a kept one (2 delete, 8 unflag). */
    public Map<String, Object> write(Map<String, Object> sent, String me) {
        String uid = me != null ? me : str(sent.get("uid"));
        Map<String, Object> kept = sent.get("id") == null ? null : find(str(sent.get("id")));
        if (kept != null) {
            long st = number(sent.get("st"));
            if (st == 8)
                for (Map<String, Object> r : reports)
                    if (str(r.get("tid")).equals(kept.get("id")))
                        reports.remove(r);
            if (st == 2)
                kept.put("st", 2L);
            return kept;
        }
        Map<String, Object> post = new LinkedHashMap<String, Object>(sent);
        post.put("id", String.valueOf(ids.incrementAndGet()));
        post.put("uid", uid);
        post.put("crdate", now());
        if (sent.get("data") instanceof String)
            post.put("data", Json.parse((String) sent.get("data")));
        if (post.get("tid") != null && !"0".equals(str(post.get("tid")))) {
            post.put("tid", str(post.get("tid")));
            Map<String, Object> target = find(str(post.get("tid")));
            if (target != null)
                notice(str(target.get("uid")), uid, 3, str(target.get("id")), map(post.get("data")));
        } else
            post.remove("tid");
        posts.add(post);
        return post;
    }

    /** Likes a post with the given type, or takes the like back when it is there. */
    public void like(String uid, String tid, String type) {
        for (Map<String, Object> l : likes)
            if (l.get("uid").equals(uid) && l.get("tid").equals(tid) && l.get("tp").equals(type)) {
                likes.remove(l);
                return;
            }
        likes.add(Json.map("uid", uid, "tid", tid, "tp", type));
        Map<String, Object> target = find(tid);
        if (target != null)
            notice(str(target.get("uid")), uid, 2, tid, new LinkedHashMap<String, Object>());
    }

    /** Follows a user; returns the follow as the app reads it (uid, crdate). */
    public Map<String, Object> follow(String uid, String fid) {
        for (Map<String, Object> f : follows)
            if (f.get("uid").equals(uid) && f.get("fid").equals(fid))
                return Json.map("uid", fid, "crdate", f.get("crdate"));
        Map<String, Object> f = Json.map("uid", uid, "fid", fid, "crdate", now());
        follows.add(f);
        notice(fid, uid, 1, "", new LinkedHashMap<String, Object>());
        return Json.map("uid", fid, "crdate", f.get("crdate"));
    }

    /** The kept posts and comments, oldest first. */
    public List<Map<String, Object>> posts() {
        return new ArrayList<Map<String, Object>>(posts);
    }

    /** The kept likes (uid, tid, tp), in order. */
    public List<Map<String, Object>> likes() {
        return new ArrayList<Map<String, Object>>(likes);
    }

    /** The kept follows (uid follows fid), in order. */
    public List<Map<String, Object>> follows() {
        return new ArrayList<Map<String, Object>>(follows);
    }

    private void notice(String to, String uid, int atp, String pid, Map<String, Object> data) {
        if (to == null || to.equals(uid))
            return;
        Map<String, Object> pmsg = new LinkedHashMap<String, Object>();
        pmsg.put("pmsg", data.get("txt") == null ? "" : data.get("txt"));
        notices.add(Json.map("to", to, "uid", uid, "uidam", uid, "atp", (long) atp, "pid", pid, "ldate", now(), "data", pmsg));
    }

    /** Feed (tp 0: all, or what uid follows) or one user's posts (tp 1), newest first, through the filters. */
    private Map<String, Object> feed(Exchange ex, String me) {
        long tp = number(ex.json.get("tp"));
        String uid = ex.param("uid");
        Map<String, Object> filters = map(ex.json.get("filters"));
        List<String> followed = new ArrayList<String>();
        for (Map<String, Object> f : follows)
            if (f.get("uid").equals(uid))
                followed.add(str(f.get("fid")));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : posts) {
            if (p.get("tid") != null || number(p.get("st")) == 2)
                continue;
            String author = str(p.get("uid"));
            if (tp == 1 ? !author.equals(uid) : !"all".equals(uid) && uid != null && !followed.contains(author))
                continue;
            if (number(filters.get("popular")) == 1 && likeCount(str(p.get("id"))) == 0)
                continue;
            if (number(filters.get("report")) == 1 && !reported(str(p.get("id"))))
                continue;
            if (!list(filters.get("langs")).isEmpty() && !list(filters.get("langs")).contains(p.get("lng")))
                continue;
            if (!list(filters.get("cats")).isEmpty() && Collections.disjoint(list(filters.get("cats")), list(p.get("cats"))))
                continue;
            out.add(p);
        }
        Collections.reverse(out);
        if (number(filters.get("popular")) == 1)
            out.sort((a, b) -> Long.compare(likeCount(str(b.get("id"))), likeCount(str(a.get("id")))));
        return page(out, ex.param("startix"), true, (int) number(ex.json.get("cnt")), me);
    }

    /** A post's comments, oldest first: those after initix (the refresh), or before startix, or all. */
    private Map<String, Object> comments(Exchange ex, String me) {
        String tid = ex.param("tid");
        String after = ex.param("initix");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : posts)
            if (tid != null && tid.equals(p.get("tid")) && number(p.get("st")) != 2
                    && (after == null || Long.parseLong(str(p.get("id"))) > Long.parseLong(after)))
                out.add(p);
        if (after != null)
            return Json.map("new", (long) out.size(), "hm", 0, "items", shown(out, me));
        Collections.reverse(out);
        Map<String, Object> page = page(out, ex.param("startix"), true, (int) number(ex.json.get("cnt")), me);
        Collections.reverse(list(page.get("items")));
        return page;
    }

    /** Fans (tp 0) or follows (tp 1) of a user, newest first. */
    private Map<String, Object> fans(Exchange ex) {
        String uid = ex.param("uid");
        boolean fansOf = number(ex.json.get("tp")) == 0;
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : follows)
            if (uid != null && uid.equals(fansOf ? f.get("fid") : f.get("uid")))
                out.add(Json.map("uid", fansOf ? f.get("uid") : f.get("fid"), "crdate", f.get("crdate")));
        Collections.reverse(out);
        return page(out, ex.param("startix"), false, (int) number(ex.json.get("cnt")), null);
    }

    /** A user's counts as the profile reads them: fans (follower), own posts (post), follows (following). */
    private Map<String, Object> counts(String uid) {
        long follower = 0, following = 0, post = 0;
        for (Map<String, Object> f : follows) {
            follower += uid.equals(f.get("fid")) ? 1 : 0;
            following += uid.equals(f.get("uid")) ? 1 : 0;
        }
        for (Map<String, Object> p : posts)
            post += uid.equals(p.get("uid")) && p.get("tid") == null && number(p.get("st")) != 2 ? 1 : 0;
        return Json.map("uid", uid, "follower", follower, "post", post, "following", following);
    }

    /** The reader's notices of one type, newest first: newer than initix, older than startix. */
    private Map<String, Object> history(Exchange ex, String me) {
        long tp = number(ex.json.get("tp"));
        String newer = ex.param("initix");
        String older = ex.param("startix");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : notices) {
            String date = str(n.get("ldate"));
            if (n.get("to").equals(me) && number(n.get("atp")) == tp && (newer == null || date.compareTo(newer) > 0)
                    && (older == null || date.compareTo(older) < 0))
                out.add(n);
        }
        Collections.reverse(out);
        int cnt = (int) number(ex.json.get("cnt"));
        boolean more = cnt > 0 && out.size() > cnt;
        return Json.map("hm", more ? 1 : 0, "items", more ? new ArrayList<Object>(out.subList(0, cnt)) : out);
    }

    /** Up to cnt rows after the one with id startix (ids when byId, else the row's uid), hm 1 when more follow. */
    private Map<String, Object> page(List<Map<String, Object>> rows, String startix, boolean byId, int cnt, String me) {
        int from = 0;
        if (startix != null)
            for (int i = 0; i < rows.size(); i++)
                if (startix.equals(str(rows.get(i).get(byId ? "id" : "uid"))))
                    from = i + 1;
        int till = cnt > 0 ? Math.min(rows.size(), from + cnt) : rows.size();
        List<Map<String, Object>> items = rows.subList(Math.min(from, till), till);
        return Json.map("hm", till < rows.size() ? 1 : 0, "items", byId ? shown(items, me) : new ArrayList<Object>(items));
    }

    private List<Object> shown(List<Map<String, Object>> rows, String me) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> p : rows)
            out.add(shown(p, me));
        return out;
    }

    /** A post or comment as the app reads it, with its likes, the reader's likes and its comment count. */
    private Map<String, Object> shown(Map<String, Object> post, String me) {
        String id = str(post.get("id"));
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        Map<String, Object> mine = new LinkedHashMap<String, Object>();
        for (Map<String, Object> l : likes)
            if (l.get("tid").equals(id)) {
                String tp = str(l.get("tp"));
                all.put(tp, number(all.get(tp)) + 1);
                if (l.get("uid").equals(me))
                    mine.put(tp, 1L);
            }
        long comments = 0;
        for (Map<String, Object> p : posts)
            if (id.equals(p.get("tid")) && number(p.get("st")) != 2)
                comments++;
        Map<String, Object> out = new LinkedHashMap<String, Object>(post);
        out.put("dynamic", Json.map("likes", all, "mylikes", mine, "comments", comments));
        return out;
    }

    private long likeCount(String id) {
        long n = 0;
        for (Map<String, Object> l : likes)
            if (l.get("tid").equals(id))
                n++;
        return n;
    }

    private boolean reported(String id) {
        for (Map<String, Object> r : reports)
            if (id.equals(str(r.get("tid"))))
                return true;
        return false;
    }

    private Map<String, Object> find(String id) {
        for (Map<String, Object> p : posts)
            if (p.get("id").equals(id))
                return p;
        return null;
    }

    /** The tutorial sections of the asked type (1 tutorials, 2 language learning). */
    private Map<String, Object> tutorials(Exchange ex) {
        List<Object> items = new ArrayList<Object>();
        for (Object s : data("tutorials"))
            if (number(map(s).get("type")) == number(ex.json.get("type")))
                items.add(s);
        return Json.map("count", (long) items.size(), "items", items);
    }

    /** count items after skip of a data list. */
    private List<Object> page(List<Object> rows, Exchange ex) {
        int skip = (int) number(ex.json.get("skip"));
        int cnt = ex.json.containsKey("count") ? (int) number(ex.json.get("count")) : rows.size();
        return new ArrayList<Object>(rows.subList(Math.min(skip, rows.size()), Math.min(rows.size(), skip + cnt)));
    }

    /** The list of data/moments-NAME.json. */
    private List<Object> data(String name) {
        return standIn.mirror.list("moments-" + name);
    }

    private static Map<String, Object> reply(Object... pairs) {
        return Json.map("err", 0, "data", Json.map(pairs));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    private static String str(Object value) {
        return value == null ? null : value instanceof Double ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
    }

    private static long number(Object value) {
        if (value instanceof Number)
            return ((Number) value).longValue();
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The time of a new record: later than every earlier one, so the app orders them as they came. */
    private synchronized String now() {
        last = Math.max(System.currentTimeMillis(), last + 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(last));
    }
}
