/*
 * Answers requests whose path ends in "/Interface" and that carry an action parameter: the
 * synchronized handle passes the action and UserId (empty when absent) to one switch, and an
 * action the switch does not list makes handle return false. Hostings, trips, bills, reviews and
 * guide commits live in named in-memory tables of text-valued rows, created empty on first use,
 * with new ids counted up from 101. A bill keeps its operations in order, the first naming the
 * side that opened it, and handleBill moves its status according to the posted operation code and
 * the current status. Read actions copy rows, add user fields built from account lookups and
 * return them ten per page.
 */
package com.zenvitor.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Stand-in part: the travel interface ({travel}/Interface and /V2/Interface, form field action):
 * sessions, hostings, trips (and users' counts of them), requests and invitations with their answers, bills and reviews. Its
 * tables are shared with TravelSearchApi, which searches over them. Rows hold text values under
 * the names the app reads; a bill's "bill_message" is its list of operations (0 sent, 1 accepted,
 * -2 declined, -3 withdrawn, -1 cancelled, 4/5 finished, 3 reviewed, 7 place shared), and its
 * status follows the answers. The travel guide's commit is kept per user in the "guide" table (until cleared).
 */
public final class TravelApi implements Part {
    private static final String[] HOST_FIELDS = {"host_country", "host_province", "host_city", "host_county", "AreaId",
            "start_date", "end_date", "gender", "guest_count", "message", "gallery", "address", "shared_location", "phone",
            "service", "favourate", "type", "accommodation", "date_not_sure"};
    private static final String[] TRIP_FIELDS = {"going_to_country", "going_to_province", "going_to_city", "going_to_county",
            "AreaId", "arrival_date", "departure_date", "guest_count", "message", "service", "gender"};
    private static final String[] USER_FIELDS = {"first_name", "last_name", "gender", "birthday", "country", "city",
            "avartar_url", "last_online", "user_country", "auth_flag", "user_is_vip", "show_hide", "user_show_hide",
            "user_restrictions", "user_profiletype", "user_susp", "user_suspsrv", "user_location", "timeoffset"};
    private static final String[] GUIDE_FIELDS = {"countryTravelTo", "AreaIdTravelTo", "provinceTravelTo", "cityTravelTo",
            "countyTravelTo", "hostCountry", "hostAreaId", "hostProvince", "hostCity", "hostCounty", "hostService"};
    private static final int PAGE = 10;

    private final StandIn standIn;
    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    private int nextId = 100;

    TravelApi(StandIn standIn) {
        this.standIn = standIn;
    }

    /** The rows of one table ("hosting", "trip", "bill", "review", "guide"), created empty on first use. */
    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new CopyOnWriteArrayList<Map<String, Object>>());
    }

    public List<Map<String, Object>> find(String name, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(name))
            if (filter.test(row))
                out.add(row);
        return out;
    }

    /** The row of a table with this id, or null. */
    public Map<String, Object> row(String name, Object id) {
        for (Map<String, Object> row : table(name))
            if (String.valueOf(row.get("id")).equals(String.valueOf(id)))
                return row;
        return null;
    }

    @Override
    public synchronized boolean handle(Exchange ex) {
        String action = ex.param("action");
        if (!ex.path.endsWith("/Interface") || action == null)
            return false;
        Object reply = answer(action, ex.param("UserId") == null ? "" : ex.param("UserId"), ex);
        if (reply == null)
            return false;
        ex.json(reply);
        return true;
    }

    private Object answer(String action, String me, Exchange ex) {
        switch (action) {
            case "GetSession":
                return Json.map("code", "000000", "data", Json.map("session", UUID.randomUUID().toString()));
            // The travel guide's (and full registration's) places to go and home place with its services.
            case "CommitTravelProfileExternal": {
                Map<String, Object> guide = Json.map("id", me);
                for (String field : GUIDE_FIELDS)
                    if (ex.param(field) != null)
                        guide.put(field, ex.param(field));
                table("guide").removeIf(r -> me.equals(r.get("id")));
                table("guide").add(guide);
                return Json.map("code", "000000");
            }
            case "ClearTravelProfileExternal":
                table("guide").removeIf(r -> me.equals(r.get("id")));
                return Json.map("code", "000000");
            // Each listed user's hosting and trip counts and open plans (UserIdArr, comma list).
            case "UserTravelHostCountInfo": {
                List<Object> hostCount = new ArrayList<Object>(), travelCount = new ArrayList<Object>();
                List<Object> lastHost = new ArrayList<Object>(), lastTravel = new ArrayList<Object>();
                for (String id : nz(ex.param("UserIdArr")).split(",")) {
                    List<Object> hostings = plans("hosting", id, "0"), trips = plans("trip", id, "0");
                    hostCount.add(Json.map("user_id", id, "host_count", String.valueOf(hostings.size()), "auth_flag", "0",
                            "is_vip", standIn.settings.vipState(id)));
                    travelCount.add(Json.map("user_id", id, "travel_count", String.valueOf(trips.size())));
                    lastHost.addAll(hostings);
                    lastTravel.addAll(trips);
                }
                return Json.map("code", "000000", "host_count", hostCount, "travel_count", travelCount,
                        "last_host_info", lastHost, "last_travel_info", lastTravel);
            }
            // Hosting offers and travel plans.
            case "AddHostProfile":
                return one("insert_status", add("hosting", me, HOST_FIELDS, ex).get("id"));
            case "AddTravelProfile":
                return one("insert_status", add("trip", me, TRIP_FIELDS, ex).get("id"));
            case "UpdateHostProfile":
                return one("update_status", update(own("hosting", ex.param("HostId"), me), HOST_FIELDS, ex));
            case "UpdateTravelProfile":
                return one("update_status", update(own("trip", ex.param("TravelId"), me), TRIP_FIELDS, ex));
            case "HosterProfileInfo": {
                // a host opened by user (HostProfileId 0) reads that user's open hostings
                Map<String, Object> one = plan("hosting", row("hosting", ex.param("HostProfileId")));
                List<Object> hosts = "0".equals(ex.param("HostProfileId")) && ex.param("OthersUserId") != null
                        ? plans("hosting", ex.param("OthersUserId"), "0") : one == null ? new ArrayList<Object>() : new ArrayList<Object>(List.of(one));
                return list(reviewed(galleries(hosts)));
            }
            case "TravelerProfileInfo": {
                Map<String, Object> trip = plan("trip", row("trip", ex.param("TravelId")));
                return list(reviewed(trip == null ? new ArrayList<Object>() : new ArrayList<Object>(List.of(trip))));
            }
            case "SetHostOnOff":
            case "SetTravelOnOff": {
                Map<String, Object> plan = action.equals("SetHostOnOff") ? own("hosting", ex.param("HostId"), me)
                        : own("trip", ex.param("TravelId"), me);
                if (plan != null)
                    plan.put("status", ex.param("status"));
                return one("status", plan == null ? "" : plan.get("status"));
            }
            case "SetArchiveHost":
            case "SetArchiveTravel": {
                boolean host = action.equals("SetArchiveHost");
                Map<String, Object> plan = host ? own("hosting", ex.param("HostId"), me) : own("trip", ex.param("TravelId"), me);
                if ("1".equals(ex.param("flag")))
                    return one("count_num", plan == null ? 0 : bills(b -> plan.get("id").equals(b.get(host ? "host_id" : "travel_id"))
                            && ("0".equals(b.get("bill_status")) || "1".equals(b.get("bill_status")))).size());
                if (plan == null)
                    return one("archive", "");
                if ("1".equals(plan.get("archive")))
                    return one("archive", "2");
                plan.put("archive", "1");
                return one("archive", "1");
            }
            case "ManageHostPlans":
            case "ArchiveHostList":
                // a profile's "more" list names its user (OthersUserId) and reads that user's open plans at the top level
                if (ex.param("OthersUserId") != null && !ex.param("OthersUserId").isEmpty())
                    return list(page(galleries(plans("hosting", ex.param("OthersUserId"), "0")), ex.param("hostPageNum")));
                return data(page(plans("hosting", me, action.equals("ArchiveHostList") ? "1" : "0"), ex.param(action.equals("ManageHostPlans") ? "hostPageNum" : "pageNum")));
            case "ManageTravelPlans":
            case "ArchiveTravelList":
                if (ex.param("OthersUserId") != null && !ex.param("OthersUserId").isEmpty())
                    return list(page(plans("trip", ex.param("OthersUserId"), "0"), ex.param("travelPageNum")));
                return data(page(plans("trip", me, action.equals("ArchiveTravelList") ? "1" : "0"), ex.param(action.equals("ManageTravelPlans") ? "travelPageNum" : "pageNum")));
            case "HostPlansFlag":
            case "TravelPlansFlag": {
                boolean host = action.equals("HostPlansFlag");
                String archive = "1".equals(ex.param("archive")) ? "1" : "0";
                return Json.map("code", "000000", "plans_flag", plans(host ? "hosting" : "trip", me, archive).size(),
                        "pending_flag", bills(b -> me.equals(b.get(host ? "hoster_user_id" : "traveler_user_id"))
                                && "0".equals(b.get("bill_status")) && unread(b, me)).size());
            }
            case "CheckProfileCity": {
                boolean host = "host".equals(ex.param("flag"));
                String prefix = host ? "host_" : "going_to_";
                boolean planned = !find(host ? "hosting" : "trip", r -> me.equals(r.get("user_id")) && !"1".equals(r.get("archive"))
                        && same(r.get(prefix + "country"), ex.param("country")) && same(r.get(prefix + "province"), ex.param("province"))
                        && same(r.get(prefix + "city"), ex.param("city"))).isEmpty();
                return Json.map("code", "000000", "status", planned ? "1" : "0");
            }
            case "GetHostHome": {
                List<Object> travellers = new ArrayList<Object>();
                for (Map<String, Object> trip : find("trip", t -> !me.equals(t.get("user_id")) && !"1".equals(t.get("archive"))
                        && "0".equals(t.get("status")) && !find("hosting", h -> me.equals(h.get("user_id"))
                        && same(h.get("host_country"), t.get("going_to_country"))).isEmpty()))
                    travellers.add(Json.map("travel", TravelSearchApi.travel(trip),
                            "user", standIn.travelSearch.user(String.valueOf(trip.get("user_id")))));
                return Json.map("code", "000000", "data", Json.map("background", new ArrayList<Object>(),
                        "hostPlans", plans("hosting", me, "0"), "travelList", travellers, "surroundList", new ArrayList<Object>()));
            }
            case "GetTravelHome": {
                List<Object> hosts = new ArrayList<Object>();
                for (Map<String, Object> hosting : find("hosting", h -> !me.equals(h.get("user_id")) && !"1".equals(h.get("archive"))
                        && "0".equals(h.get("status")) && !find("trip", t -> me.equals(t.get("user_id"))
                        && same(t.get("going_to_country"), h.get("host_country"))).isEmpty()))
                    hosts.add(Json.map("host", TravelSearchApi.host(hosting),
                            "user", standIn.travelSearch.user(String.valueOf(hosting.get("user_id")))));
                return Json.map("code", "000000", "data", Json.map("background", new ArrayList<Object>(),
                        "travelPlans", plans("trip", me, "0"), "popularCountry", new ArrayList<Object>(), "hostList", hosts,
                        "travelList", new ArrayList<Object>()));
            }
            case "ChooseTravelProfle":
                return choose("trip", me, row("hosting", ex.param("HostId")));
            case "ChooseHostProfle":
                return choose("hosting", me, row("trip", ex.param("TravelId")));
            // Requests, invitations and their answers.
            case "TravelerSendRequestToHoster":
                return send(me, ex.param("HostUserId"), me, ex);
            case "HosterSendInviteToTraveler":
                return send(me, me, ex.param("TravelUserId"), ex);
            case "RequestDetails":
            case "InvitationDetails": {
                Map<String, Object> bill = row("bill", ex.param("bill_id"));
                return bill == null ? list() : list(bill(bill, me));
            }
            case "SetHosterRequestReadByTraveler":
            case "SetTravelerRequestReadByHoster": {
                Map<String, Object> bill = row("bill", ex.param("TravelBillId"));
                if (bill != null)
                    for (Map<String, Object> op : ops(bill))
                        if (!me.equals(op.get("user_id")))
                            op.put("op_read", "1");
                return one("op_read", bill == null ? "" : "1");
            }
            case "TravelerHandleRequest":
            case "HosterHandleRequest":
                return handleBill(me, action.equals("HosterHandleRequest"), ex);
            case "ManageHostPendingNew":
            case "ManageTravelPendingNew": {
                String side = action.equals("ManageHostPendingNew") ? "hoster_user_id" : "traveler_user_id";
                return data(page(rows(bills(b -> me.equals(b.get(side)) && "0".equals(b.get("bill_status"))), me), ex.param("pageNum")));
            }
            case "ManageHostPlansDetailBookingsNew":
                return list(page(rows(bills(b -> same(b.get("host_id"), ex.param("HostId")) && me.equals(b.get("hoster_user_id"))), me), ex.param("pageNum")));
            case "ManageTravelPlansDetailBookingsNew":
                return list(page(rows(bills(b -> same(b.get("travel_id"), ex.param("TravelId")) && me.equals(b.get("traveler_user_id"))), me), ex.param("pageNum")));
            case "GetHostBill":
            case "GetTravelBill": {
                String side = action.equals("GetHostBill") ? "hoster_user_id" : "traveler_user_id";
                String category = ex.param("category");
                return list(page(rows(bills(b -> me.equals(b.get(side)) && category(b).equals(category)), me), ex.param("pageNum")));
            }
            case "GetHostBillFlag":
            case "GetTravelBillFlag": {
                String side = action.equals("GetHostBillFlag") ? "hoster_user_id" : "traveler_user_id";
                Map<String, Object> flags = Json.map("code", "000000");
                String[] names = {"pending_flag", "booked_flag", "cancelled_flag", "finished_flag"};
                for (int i = 0; i < names.length; i++) {
                    String category = String.valueOf(i + 1);
                    flags.put(names[i], bills(b -> me.equals(b.get(side)) && category(b).equals(category) && unread(b, me)).size());
                }
                return flags;
            }
            // Reviews.
            case "TravelerAddReview":
            case "HosterAddReview":
            case "VisitorAddReview":
                return addReview(me, action.equals("TravelerAddReview") ? "travelers" : action.equals("HosterAddReview") ? "hosters" : "visitor", ex);
            case "GetOthersReviewsMe": {
                String about = ex.param("OthersUserId") == null || ex.param("OthersUserId").isEmpty() ? me : ex.param("OthersUserId");
                String from = ex.param("FromFlag");
                return list(page(reviews(r -> about.equals(r.get("by_user_id")) && (from == null || from.isEmpty() || from.equals(r.get("from_flag")))), ex.param("pageNum")));
            }
            case "GetMeReviewsOthers":
                return list(page(reviews(r -> me.equals(r.get("user_id"))), ex.param("pageNum")));
            case "TravelerReplyHosterReview":
            case "HosterReplyTravelerReview":
            case "ReplyVisitorReview": {
                Map<String, Object> review = row("review", ex.param("ReviewId"));
                if (review == null || !me.equals(review.get("by_user_id")))
                    return one("status", "0");
                Map<String, Object> reply = Json.map("id", id(), "bill_id", review.get("bill_id"), "user_id", me,
                        "by_user_id", review.get("user_id"), "date_time", now(), "review_message", ex.param("message"),
                        "review_read", "0");
                reply.putAll(user("by_user_", String.valueOf(review.get("user_id"))));
                reply.putAll(user("user_", me));
                replies(review).add(reply);
                review.put("reply_flag", "1");
                return one("status", "1");
            }
            case "UpdateReview": {
                Map<String, Object> review = row("review", ex.param("ReviewId"));
                if (review == null || !me.equals(review.get("user_id")))
                    return one("status", "0");
                review.put("review_message", ex.param("message"));
                review.put("review_rating", ex.param("ReviewRating"));
                return one("status", "1");
            }
            default:
                return null;
        }
    }

    // ---- plans ----

    private Map<String, Object> add(String table, String me, String[] fields, Exchange ex) {
        Map<String, Object> plan = Json.map("id", id(), "user_id", me, "status", "0", "archive", "0", "modify_date", now());
        for (String field : fields)
            plan.put(field, nz(posted(ex, field)));
        table(table).add(plan);
        return plan;
    }

    private String update(Map<String, Object> plan, String[] fields, Exchange ex) {
        if (plan == null)
            return "0";
        for (String field : fields)
            if (ex.param(field) != null)
                plan.put(field, posted(ex, field));
        plan.put("modify_date", now());
        return "1";
    }

    /** A posted field as the server's column keeps it: a day in a *_date field as that day's date-time. */
    private static String posted(Exchange ex, String field) {
        String value = ex.param(field);
        return field.endsWith("_date") && value != null && value.matches("\\d{4}-\\d{2}-\\d{2}") ? value + " 00:00:00" : value;
    }

    private Map<String, Object> own(String table, String id, String me) {
        Map<String, Object> plan = row(table, id);
        return plan != null && me.equals(plan.get("user_id")) ? plan : null;
    }

    /** A plan as the app reads it: its fields, counts of its bills and its owner's user_* fields. */
    private Map<String, Object> plan(String table, Map<String, Object> plan) {
        if (plan == null)
            return null;
        boolean host = table.equals("hosting");
        String owner = String.valueOf(plan.get("user_id"));
        List<Map<String, Object>> bills = bills(b -> same(b.get(host ? "host_id" : "travel_id"), plan.get("id")));
        Map<String, Object> out = new LinkedHashMap<String, Object>(plan);
        out.put("services", plan.get("service"));
        if (host) {
            // the app sends type, favourate and accommodation; the hosting readers read them under host_*
            out.put("host_types", plan.get("type"));
            out.put("host_favourates", plan.get("favourate"));
            out.put("host_accommodation", plan.get("accommodation"));
        }
        out.put("incomplete", "0");
        out.put(host ? "host_id" : "travel_id", plan.get("id"));
        out.put("count_all_booked", String.valueOf(bills.size()));
        out.put("count_booked", String.valueOf(bills.stream().filter(b -> "1".equals(b.get("bill_status"))).count()));
        out.put("count_op_read", String.valueOf(bills.stream().filter(b -> unread(b, owner)).count()));
        out.putAll(user("user_", owner));
        return out;
    }

    private List<Object> plans(String table, String me, String archive) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> plan : find(table, r -> me.equals(r.get("user_id")) && archive.equals(r.get("archive"))))
            out.add(plan(table, plan));
        return out;
    }

    /** The user's own plans to pick for a request (trips) or an invitation (hostings), then the "add a plan" row. */
    private Object choose(String table, String me, Map<String, Object> other) {
        List<Object> out = new ArrayList<Object>();
        boolean trips = table.equals("trip");
        for (Map<String, Object> plan : find(table, r -> me.equals(r.get("user_id")) && "0".equals(r.get("archive")))) {
            Map<String, Object> row = trips ? pair(plan, other) : pair(other, plan);
            if (!trips) {
                row.putAll(plan);
                row.put("gallery", gallery(plan));
                row.put("going_to_country", plan.get("host_country"));
                row.put("going_to_province", plan.get("host_province"));
                row.put("going_to_city", plan.get("host_city"));
            }
            out.add(row);
        }
        Map<String, Object> add = trips ? pair(null, other) : pair(other, null);
        if (other != null && trips) {
            add.put("going_to_country", other.get("host_country"));
            add.put("going_to_province", other.get("host_province"));
            add.put("going_to_city", other.get("host_city"));
        }
        add.put(trips ? "travel_user_id" : "host_user_id", me);
        out.add(add);
        return list(out);
    }

    private static Map<String, Object> pair(Map<String, Object> trip, Map<String, Object> hosting) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String field : TRIP_FIELDS)
            row.put(field, trip == null ? "" : trip.get(field));
        row.put("travel_id", trip == null ? "" : trip.get("id"));
        row.put("travel_user_id", trip == null ? "" : trip.get("user_id"));
        row.put("host_id", hosting == null ? "" : hosting.get("id"));
        row.put("host_user_id", hosting == null ? "" : hosting.get("user_id"));
        return row;
    }

    // ---- bills ----

    private Object send(String me, String hoster, String traveler, Exchange ex) {
        if (hoster == null || traveler == null || hoster.equals(traveler))
            return one("bill_status", "3");
        for (Map<String, Object> open : bills(b -> hoster.equals(b.get("hoster_user_id")) && traveler.equals(b.get("traveler_user_id"))
                && "0".equals(b.get("bill_status"))))
            return one("bill_status", me.equals(ops(open).get(0).get("user_id")) ? "2" : "1");
        boolean request = me.equals(traveler);
        Map<String, Object> trip = row("trip", ex.param("TravelId"));
        if (trip == null && request) {
            trip = add("trip", me, TRIP_FIELDS, ex);
        }
        Map<String, Object> hosting = row("hosting", ex.param("HostId"));
        if (hosting == null && !request) {
            hosting = add("hosting", me, HOST_FIELDS, ex);
            // an invitation's stay is posted with its place under the trip's names (going_to_*)
            for (String part : new String[]{"country", "province", "city", "county"})
                hosting.put("host_" + part, nz(ex.param("going_to_" + part)));
        }
        Map<String, Object> bill = Json.map("id", id(), "travel_id", trip == null ? "" : trip.get("id"),
                "host_id", hosting == null ? "" : hosting.get("id"), "traveler_user_id", traveler, "hoster_user_id", hoster,
                "bill_status", "0", "bill_services", nz(ex.param("service")),
                "subsidy_status", "0", "is_use_subsidy", "0", "bill_types", nz(ex.param("bill_type")),
                "bill_accommodation", nz(ex.param("accommodation")), "bill_favourates", nz(ex.param("favourate")),
                "address", nz(ex.param("address")), "phone", nz(ex.param("phone")), "shared_location", nz(ex.param("shared_location")),
                "bill_message", new CopyOnWriteArrayList<Object>());
        for (String field : TRIP_FIELDS)
            if (!bill.containsKey(field) && !field.equals("service"))
                bill.put(field, nz(posted(ex, field)));
        op(bill, me, "0", ex.param("message"), "");
        table("bill").add(bill);
        return Json.map("code", "000000", "list", one("bill_status", "0").get("list"), "bill_id", bill.get("id"));
    }

    /**
     * One side's answer to a bill: 1 accept and -2 decline (the side that did not open it, while
     * pending), -3 withdraw (the side that opened it, while pending), -1 cancel (booked or
     * finished once), 4 finish (booked; the second side's finish makes it 5), 7 a shared place
     * (kept as the bill's shared_location). The reply holds the bill's status after it.
     */
    private Object handleBill(String me, boolean host, Exchange ex) {
        Map<String, Object> bill = row("bill", ex.param("TravelBillId"));
        if (bill == null || !me.equals(bill.get(host ? "hoster_user_id" : "traveler_user_id")))
            return one("bill_status", "");
        String status = String.valueOf(bill.get("bill_status"));
        String op = nz(ex.param("operation"));
        boolean opener = me.equals(ops(bill).get(0).get("user_id"));
        String next = null;
        switch (op) {
            case "1":
            case "-2":
                next = status.equals("0") && !opener ? op : null;
                break;
            case "-3":
                next = status.equals("0") && opener ? op : null;
                break;
            case "-1":
                next = status.equals("1") || status.equals("4") ? op : null;
                break;
            case "4":
                next = status.equals("1") ? "4" : status.equals("4") && !finishedBy(bill, me) ? "5" : null;
                break;
            case "7":
                next = status;
                bill.put("shared_location", nz(ex.param("message")));
                break;
            default:
                break;
        }
        if (next == null)
            return one("bill_status", status);
        if (op.equals("1")) {
            if (ex.param("Address") != null)
                bill.put("address", ex.param("Address"));
            if (ex.param("Tel") != null)
                bill.put("phone", ex.param("Tel"));
            if (ex.param("shared_location") != null && !ex.param("shared_location").isEmpty())
                bill.put("shared_location", ex.param("shared_location"));
        }
        bill.put("bill_status", next);
        op(bill, me, op, ex.param("message"), ex.param("message_enum"));
        return one("bill_status", next);
    }

    private boolean finishedBy(Map<String, Object> bill, String me) {
        for (Map<String, Object> op : ops(bill))
            if ("4".equals(op.get("bill_op")) && me.equals(op.get("user_id")))
                return true;
        return false;
    }

    private void op(Map<String, Object> bill, String me, String op, String message, String messageEnum) {
        ops(bill).add(Json.map("id", id(), "bill_id", bill.get("id"), "bill_op", op, "user_id", me, "bill_message", nz(message),
                "op_read", "0", "date_time", now(), "bill_message_enum", nz(messageEnum)));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> ops(Map<String, Object> bill) {
        return (List<Map<String, Object>>) bill.get("bill_message");
    }

    private List<Map<String, Object>> bills(Predicate<Map<String, Object>> filter) {
        return find("bill", filter);
    }

    private static boolean unread(Map<String, Object> bill, String me) {
        for (Map<String, Object> op : ops(bill))
            if (!me.equals(op.get("user_id")) && "0".equals(op.get("op_read")))
                return true;
        return false;
    }

    /** The orders tab a bill is listed under: 1 pending, 2 booked, 3 cancelled, 4 finished. */
    private static String category(Map<String, Object> bill) {
        String status = String.valueOf(bill.get("bill_status"));
        return status.equals("0") ? "1" : status.equals("1") ? "2" : status.equals("4") || status.equals("5") ? "4" : "3";
    }

    /** A bill as the detail screens read it for me: its fields, whether I reviewed it, both sides' user fields, the plans' services and its reviews. */
    private Map<String, Object> bill(Map<String, Object> bill, String me) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(bill);
        String hoster = String.valueOf(bill.get("hoster_user_id")), traveler = String.valueOf(bill.get("traveler_user_id"));
        out.putAll(user("hoster_", hoster));
        out.putAll(user("traveler_", traveler));
        Map<String, Object> hosting = row("hosting", bill.get("host_id")), trip = row("trip", bill.get("travel_id"));
        out.put("host_services", hosting == null ? "" : hosting.get("service"));
        out.put("travel_services", trip == null ? "" : trip.get("service"));
        out.put("hoster_phone", hosting == null ? "" : hosting.get("phone"));
        out.put("hoster_address", hosting == null ? "" : hosting.get("address"));
        out.put("review_message", reviews(r -> same(r.get("bill_id"), bill.get("id"))));
        out.put("is_review", find("review", r -> me.equals(r.get("user_id")) && same(r.get("bill_id"), bill.get("id"))).isEmpty() ? "0" : "1");
        return out;
    }

    /** Bills as the list rows read them, with their operations as bill_op. */
    private List<Object> rows(List<Map<String, Object>> bills, String me) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> bill : bills) {
            Map<String, Object> row = bill(bill, me);
            List<Object> ops = new ArrayList<Object>();
            for (Map<String, Object> op : ops(bill))
                ops.add(Json.map("billop_id", op.get("id"), "billop_bill_id", bill.get("id"), "billop_user_id", op.get("user_id"),
                        "billop_bill_op", op.get("bill_op"), "billop_read", op.get("op_read"), "billop_date_time", op.get("date_time"),
                        "billop_result", op.get("bill_message")));
            row.put("bill_op", ops);
            out.add(row);
        }
        return out;
    }

    // ---- reviews ----

    private Object addReview(String me, String from, Exchange ex) {
        String about = nz(ex.param("ByUserId"));
        String billId = ex.param("BillId");
        Map<String, Object> bill = billId == null ? null : row("bill", billId);
        if (about.isEmpty() || about.equals(me) || !reviews(r -> me.equals(r.get("user_id")) && about.equals(r.get("by_user_id"))
                && (billId == null || same(r.get("bill_id"), billId))).isEmpty())
            return one("status", "0");
        Map<String, Object> review = Json.map("id", id(), "bill_id", nz(billId), "user_id", me, "by_user_id", about,
                "from_flag", from, "date_time", now(), "review_message", nz(ex.param("message")),
                "review_rating", nz(ex.param("ReviewRating")), "review_read", "0", "reply_flag", "0",
                "reply_message_info", new CopyOnWriteArrayList<Object>());
        if (bill != null) {
            review.put("hoster_user_id", bill.get("hoster_user_id"));
            review.put("traveler_user_id", bill.get("traveler_user_id"));
            review.put("host_id", bill.get("host_id"));
            review.put("travel_id", bill.get("travel_id"));
            op(bill, me, "3", ex.param("message"), "");
        }
        table("review").add(review);
        return one("status", "1");
    }

    /** Reviews as the lists read them: the writer's user_* and the subject's by_user_* fields, and both sides' replies. */
    List<Object> reviews(Predicate<Map<String, Object>> filter) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> review : find("review", filter)) {
            Map<String, Object> row = new LinkedHashMap<String, Object>(review);
            row.putAll(user("user_", String.valueOf(review.get("user_id"))));
            row.putAll(user("by_user_", String.valueOf(review.get("by_user_id"))));
            row.put("by_user_vip", row.get("by_user_is_vip"));
            List<Object> mine = new ArrayList<Object>(), theirs = new ArrayList<Object>();
            for (Map<String, Object> reply : replies(review))
                (review.get("user_id").equals(reply.get("user_id")) ? theirs : mine).add(reply);
            row.put("reply_message_info", mine);
            row.put("by_reply_message_info", theirs);
            out.add(row);
        }
        return out;
    }

    /** Profile-info rows with their owner's kept reviews under "reviews", as the host and traveller pages read them. */
    @SuppressWarnings("unchecked")
    private List<Object> reviewed(List<Object> plans) {
        for (Object p : plans)
            ((Map<String, Object>) p).put("reviews", reviews(r -> same(r.get("by_user_id"), ((Map<String, Object>) p).get("user_id"))));
        return plans;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> replies(Map<String, Object> review) {
        return (List<Map<String, Object>>) review.get("reply_message_info");
    }

    // ---- common ----

    /**
     * A user's public fields under a prefix (hoster_, traveler_, user_, by_user_), from the account
     * the account server keeps; a user it does not know shows as a plain visible account.
     */
    private Map<String, Object> user(String prefix, String id) {
        Map<String, Object> profile = account(id);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String field : USER_FIELDS) {
            Object value = profile == null ? null : profile.get(field);
            if (value == null)
                value = field.matches(".*(show_hide|restrictions|susp|suspsrv|is_vip)") ? "0" : field.equals("user_profiletype") ? "1" : "";
            out.put(prefix + (prefix.endsWith("user_") && field.startsWith("user_") ? field.substring(5) : field), value);
        }
        out.put(prefix + "id", id);
        return out;
    }

    private Map<String, Object> account(String id) {
        Map<String, Object> user = standIn.account.userById(id);
        if (user == null)
            return null;
        Map<String, Object> base = AccountApi.section(user, "publicBase");
        return Json.map("first_name", base.get("firstName"), "last_name", base.get("lastName"), "gender", base.get("gender"),
                "birthday", base.get("birthday"), "country", base.get("location"), "city", base.get("city"),
                "user_country", base.get("nationality"), "avartar_url", base.get("avatarUrl"), "user_is_vip", standIn.settings.vipState(id),
                "timeoffset", base.get("timeZone"));
    }

    static List<Object> page(List<Object> rows, String pageNum) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(pageNum));
        } catch (NumberFormatException e) {
            // no page asked: the first
        }
        return new ArrayList<Object>(rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE)));
    }

    private static Map<String, Object> list(Object... rows) {
        List<Object> out = new ArrayList<Object>();
        for (Object row : rows)
            if (row != null)
                out.add(row);
        return Json.map("code", "000000", "list", out);
    }

    private static Map<String, Object> list(List<Object> rows) {
        return Json.map("code", "000000", "list", rows);
    }

    private static Map<String, Object> data(List<Object> rows) {
        return Json.map("code", "000000", "data", Json.map("list", rows));
    }

    private static Map<String, Object> one(String field, Object value) {
        return list(Json.map(field, value == null ? "" : String.valueOf(value)));
    }

    private static boolean same(Object a, Object b) {
        return nz(a == null ? null : String.valueOf(a)).equalsIgnoreCase(nz(b == null ? null : String.valueOf(b)));
    }

    /** A hosting's pictures, which the app sends as JSON text, as the list its readers take. */
    static Object gallery(Map<String, Object> hosting) {
        String text = nz((String) hosting.get("gallery"));
        return text.isEmpty() ? new ArrayList<Object>() : Json.parse(text);
    }

    /** Hosting rows with their pictures as the list the app's screens read. */
    @SuppressWarnings("unchecked")
    private static List<Object> galleries(List<Object> hostings) {
        for (Object h : hostings)
            ((Map<String, Object>) h).put("gallery", gallery((Map<String, Object>) h));
        return hostings;
    }

    static String nz(String value) {
        return value == null ? "" : value;
    }

    private String id() {
        return String.valueOf(++nextId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
