package com.zenvitor.standin;

import static com.zenvitor.standin.TravelApi.page;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in part: the travel interface's searches, popular lists, areas and user views, over what
 * TravelApi stores ("hosting", "trip", "bill" rows) and the accounts AccountApi keeps: GetArea,
 * SearchArea, GetPopularSearch / GetPopularCountry / GetPopularHost (ranked by the open hostings
 * and trips stored per place), SearchHostsList, SearchHostTravelersList, SearchSurroundTraveler,
 * SearchTravelersList, the home grid (GetUserHostProfile, GetUserTravelProfile, AllProfileNew,
 * UnreadAllCountTravelHost), UserInfoProfileReviewList (with the star state SettingsApi keeps and the
 * fields a star user lacks), SetOnline / CloseApp, and the account
 * server's /v2/TravelUsersGet (other users' public profiles, with their presence from the relay, ChatApi.presence,
 * when the request asks for dynamicInfo). Places come from data/areas.json.
 */
public final class TravelSearchApi implements Part {
    private final StandIn standIn;
    private final Map<String, String> online = new ConcurrentHashMap<String, String>();
    private List<Map<String, Object>> areas;

    TravelSearchApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        if (ex.path.endsWith("/v2/TravelUsersGet")) {
            List<Object> users = new ArrayList<Object>();
            if (ex.json.get("users") instanceof List)
                for (Object id : (List<?>) ex.json.get("users")) {
                    Map<String, Object> user = standIn.account.userById(String.valueOf(id));
                    if (user != null) {
                        Map<String, Object> profile = standIn.account.userProfile(user);
                        profile.remove("privateBase");
                        profile.remove("privateSocial");
                        if (ex.param("dynamicInfo") != null)
                            profile.put("dynamic", standIn.chat.presence(String.valueOf(id)));
                        users.add(profile);
                    }
                }
            ex.json(Json.map("users", users));
            return true;
        }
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
            case "SetOnline":
            case "CloseApp":
                online.put(me, action.equals("SetOnline") ? "1" : "0");
                return Json.map("code", "000000");
            // Places.
            case "GetArea": {
                String flag = nz(ex.param("flag"));
                if (flag.equals("1"))
                    return Json.map("code", "000000", "data", Json.map("list", places(a -> "0".equals(a.get("level")))));
                String level = flag.equals("2") ? "1" : flag.equals("4") ? "2" : "3";
                // the app names the province by its English name
                Map<String, Object> province = area(p -> "1".equals(p.get("level")) && same(p.get("country"), ex.param("country"))
                        && named(p, ex.param("province")));
                List<Object> list = places(a -> level.equals(a.get("level")) && same(a.get("country"), ex.param("country"))
                        && (level.equals("1") || province != null && same(a.get("province"), province.get("code"))));
                // the pickers read the list at the top, the travel guide's readers under "data"
                return Json.map("code", "000000", "list", list, "data", Json.map("list", list));
            }
            case "SearchArea": {
                String word = nz(ex.param("keywords")).trim().toLowerCase();
                String country = ex.param("country");
                Predicate<Map<String, Object>> hit = a -> !word.isEmpty() && (nz((String) a.get("name")).toLowerCase().contains(word)
                        || nz((String) a.get("name_en")).toLowerCase().contains(word)) && (country == null || same(a.get("country"), country));
                Map<String, Object> found = Json.map("countries", places(hit.and(a -> "0".equals(a.get("level")))),
                        "provinces", places(hit.and(a -> "1".equals(a.get("level")))),
                        "cities", places(hit.and(a -> "2".equals(a.get("level")))), "county", places(hit.and(a -> "3".equals(a.get("level")))));
                // the place searches read the lists at the top, the travel guide's picker under "data"
                Map<String, Object> reply = new LinkedHashMap<String, Object>(found);
                reply.put("code", "000000");
                reply.put("data", found);
                return reply;
            }
            case "GetPopularSearch": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> area : popular(false))
                    out.add(place(area));
                return Json.map("code", "000000", "data", out);
            }
            case "GetPopularCountry": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> area : popular(true))
                    out.add(country(area));
                return Json.map("code", "000000", "data", Json.map("popularCountry", page(out, ex.param("pageNum"))));
            }
            case "GetPopularHost": {
                Map<String, Object> country = area(a -> "0".equals(a.get("level")) && same(a.get("id"), ex.param("popularCountryId")));
                List<Object> cities = new ArrayList<Object>();
                if (country != null) {
                    Map<String, List<Object>> byCity = new LinkedHashMap<String, List<Object>>();
                    for (Map<String, Object> h : open("hosting", me, h -> same(h.get("host_country"), country.get("code"))))
                        byCity.computeIfAbsent(nz((String) h.get("host_city")), k -> new ArrayList<Object>())
                                .add(Json.map("host", host(h), "user", user(String.valueOf(h.get("user_id")))));
                    for (Map.Entry<String, List<Object>> e : byCity.entrySet()) {
                        Map<String, Object> city = area(a -> "2".equals(a.get("level")) && same(a.get("country"), country.get("code")) && named(a, e.getKey()));
                        // stays without a city make the group the app names "other"
                        String name = e.getKey().isEmpty() ? "other" : e.getKey();
                        cities.add(Json.map("city", city == null ? Json.map("code", e.getKey(), "name", name, "name_en", name) : place(city),
                                "hostList", e.getValue()));
                    }
                }
                return Json.map("code", "000000", "data", Json.map("popularCountry", country == null ? null : country(country),
                        "list", page(cities, ex.param("pageNum"))));
            }
            // Searches.
            case "SearchHostsList": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> h : open("hosting", me, h -> in(h, "host_", ex) && hostFits(h, ex)))
                    out.add(Json.map("user", user(String.valueOf(h.get("user_id"))), "host", host(h)));
                return Json.map("code", "000000", "list", page(out, ex.param("pageNum")));
            }
            case "SearchHostTravelersList":
            case "SearchSurroundTraveler":
            case "SearchTravelersList": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> t : open("trip", me, t -> in(t, "going_to_", ex) && tripFits(t, ex)))
                    out.add(Json.map("user", user(String.valueOf(t.get("user_id"))), "travel", travel(t)));
                return Json.map("code", "000000", "list", page(out, ex.param("pageNum")));
            }
            // The home grid.
            case "GetUserHostProfile":
            case "GetUserTravelProfile": {
                boolean host = action.equals("GetUserHostProfile");
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> plan : standIn.travel.find(host ? "hosting" : "trip", r -> me.equals(r.get("user_id")) && !"1".equals(r.get("archive"))))
                    out.add(summary(plan, host));
                return Json.map("code", "000000", "data", out);
            }
            case "AllProfileNew":
                return Json.map("code", "000000", "data", allProfiles(me, !"1".equals(nz(ex.param("pageNum"), "1"))));
            case "UnreadAllCountTravelHost":
                return Json.map("code", "000000",
                        "travel_plans_count", String.valueOf(standIn.travel.find("bill", b -> me.equals(b.get("traveler_user_id")) && "0".equals(b.get("bill_status"))).size()),
                        "host_plans_count", String.valueOf(standIn.travel.find("bill", b -> me.equals(b.get("hoster_user_id")) && "0".equals(b.get("bill_status"))).size()));
            // A user's own page.
            case "UserInfoProfileReviewList": {
                String id = nz(ex.param("TravelHostUserId"));
                if (standIn.account.userById(id) == null)
                    return Json.map("code", "000000", "list", new ArrayList<Object>());
                Map<String, Object> row = user(id);
                Map<String, Object> social = AccountApi.section(standIn.account.userById(id), "publicSocial");
                row.put("interests_array", social.get("interests") instanceof List ? social.get("interests") : new ArrayList<Object>());
                List<Object> hostings = new ArrayList<Object>(), trips = new ArrayList<Object>();
                for (Map<String, Object> h : standIn.travel.find("hosting", r -> id.equals(r.get("user_id")) && !"1".equals(r.get("archive")))) {
                    Map<String, Object> row2 = new LinkedHashMap<String, Object>(h);
                    // The app sends its pictures as one JSON text ([{"url": ...}]); the page reads a list.
                    row2.put("gallery", TravelApi.gallery(h));
                    hostings.add(row2);
                }
                for (Map<String, Object> t : standIn.travel.find("trip", r -> id.equals(r.get("user_id")) && !"1".equals(r.get("archive"))))
                    trips.add(new LinkedHashMap<String, Object>(t));
                // The pictures the user keeps on his profile (publicBase's avatars), one {"gallery": url} each.
                Object avatars = AccountApi.section(standIn.account.userById(id), "publicBase").get("avatars");
                List<Object> gallery = new ArrayList<Object>();
                for (Object a : avatars instanceof List ? (List<?>) avatars : new ArrayList<Object>())
                    gallery.add(Json.map("gallery", ((Map<?, ?>) a).get("url")));
                row.putAll(Json.map("host_profiles", hostings, "travel_profiles", trips, "reviews", standIn.travel.reviews(r -> id.equals(r.get("by_user_id"))), "user_gallery", gallery));
                return Json.map("code", "000000", "check", String.valueOf(missing(AccountApi.section(standIn.account.userById(id), "publicBase"))),
                        "list", Arrays.asList(row));
            }
            default:
                return null;
        }
    }

    // ---- places ----

    @SuppressWarnings("unchecked")
    private synchronized List<Map<String, Object>> areas() {
        if (areas == null)
            areas = (List<Map<String, Object>>) (List<?>) standIn.mirror.list("areas");
        return areas;
    }

    private Map<String, Object> area(Predicate<Map<String, Object>> filter) {
        for (Map<String, Object> a : areas())
            if (filter.test(a))
                return a;
        return null;
    }

    private List<Object> places(Predicate<Map<String, Object>> filter) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : areas())
            if (filter.test(a))
                out.add(place(a));
        return out;
    }

    /**
     * An area as the app reads it: the names of the country and province it lies in, and below
     * country level its own names under its level (province, city, county) and the country's code
     * as its code.
     */
    private Map<String, Object> place(Map<String, Object> a) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(a);
        int depth = number(a.get("level"));
        if (depth > 0) {
            String own = new String[]{"province", "city", "county"}[Math.min(depth, 3) - 1];
            out.put(own, a.get("name"));
            out.put(own + "_en", a.get("name_en"));
            out.put("code", a.get("country"));
        }
        for (String part : new String[]{"country", "province"}) {
            String level = part.equals("country") ? "0" : "1";
            Map<String, Object> up = a.get(part) == null ? null : area(b -> level.equals(b.get("level")) && same(b.get("code"), a.get(part))
                    && (level.equals("0") || same(b.get("country"), a.get("country"))));
            if (up != null) {
                out.put(part, up.get("name"));
                out.put(part + "_en", up.get("name_en"));
            }
        }
        return out;
    }

    private static Map<String, Object> country(Map<String, Object> a) {
        return Json.map("id", a.get("id"), "district_id", a.get("id"), "name", a.get("name"), "name_en", a.get("name_en"),
                "code", a.get("code"), "image", "");
    }

    /** Countries (or the most precise places) with open hostings and trips, the most planned first. */
    private List<Map<String, Object>> popular(boolean countries) {
        Map<Map<String, Object>, Integer> count = new LinkedHashMap<Map<String, Object>, Integer>();
        for (String[] t : new String[][]{{"hosting", "host_"}, {"trip", "going_to_"}})
            for (Map<String, Object> plan : open(t[0], null, p -> true)) {
                Object c = plan.get(t[1] + "country"), p = plan.get(t[1] + "province"), city = plan.get(t[1] + "city");
                Map<String, Object> a = countries ? null : area(x -> "2".equals(x.get("level")) && same(x.get("country"), c) && named(x, city));
                if (a == null && !countries)
                    a = area(x -> "1".equals(x.get("level")) && same(x.get("country"), c) && named(x, p));
                if (a == null)
                    a = area(x -> "0".equals(x.get("level")) && same(x.get("code"), c));
                if (a != null)
                    count.merge(a, 1, Integer::sum);
            }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(count.keySet());
        out.sort((x, y) -> count.get(y) - count.get(x));
        return out;
    }

    // ---- plans and users ----

    /** Other users' plans that are open (on, not archived); all users' when me is null. */
    private List<Map<String, Object>> open(String table, String me, Predicate<Map<String, Object>> filter) {
        return standIn.travel.find(table, r -> (me == null || !me.equals(r.get("user_id"))) && "0".equals(r.get("status"))
                && !"1".equals(r.get("archive")) && filter.test(r));
    }

    /** The place asked for: countries (one or more codes), then province and city when given. */
    private static boolean in(Map<String, Object> plan, String prefix, Exchange ex) {
        String countries = nz(ex.param("countries"));
        return (countries.isEmpty() || Arrays.stream(countries.split(",")).anyMatch(c -> same(c.trim(), plan.get(prefix + "country"))))
                && (nz(ex.param("province")).isEmpty() || same(ex.param("province"), plan.get(prefix + "province")))
                && (nz(ex.param("city")).isEmpty() || same(ex.param("city"), plan.get(prefix + "city")));
    }

    private boolean hostFits(Map<String, Object> h, Exchange ex) {
        String guests = nz(ex.param("guest_count"));
        return userFits(String.valueOf(h.get("user_id")), ex) && services(h, ex)
                && (guests.isEmpty() || number(h.get("guest_count")) >= number(guests));
    }

    private boolean tripFits(Map<String, Object> t, Exchange ex) {
        String down = nz(ex.param("arrival_date_down"), "2000-01-01"), up = nz(ex.param("arrival_date_up"), "2000-01-01");
        String arrival = nz((String) t.get("arrival_date")).replaceFirst(" .*", "");
        // 2000-01-01 at both ends is the app's "any date"; the trip's arrival counts by its day.
        boolean dates = down.equals("2000-01-01") && up.equals("2000-01-01")
                || arrival.compareTo(down) >= 0 && (up.equals("2000-01-01") || arrival.compareTo(up) <= 0);
        return userFits(String.valueOf(t.get("user_id")), ex) && services(t, ex) && dates;
    }

    /** Every service asked for is among the plan's. */
    private static boolean services(Map<String, Object> plan, Exchange ex) {
        List<String> offered = Arrays.asList(nz((String) plan.get("service")).split(","));
        for (String s : nz(ex.param("service")).split(","))
            if (!s.isEmpty() && !offered.contains(s))
                return false;
        return true;
    }

    /** The user filters: gender ("" any), nationality (country codes), age range (-1 open). */
    private boolean userFits(String id, Exchange ex) {
        Map<String, Object> u = user(id);
        String gender = nz(ex.param("gender")), nationality = nz(ex.param("nationality"));
        if (!gender.isEmpty() && !gender.equals(u.get("gender")))
            return false;
        if (!nationality.isEmpty() && !Arrays.asList(nationality.split(",")).contains(String.valueOf(u.get("country"))))
            return false;
        int from = number(nz(ex.param("age_group_start"), "-1")), to = number(nz(ex.param("age_group_end"), "-1"));
        if (from <= 0 && to <= 0)
            return true;
        String birthday = nz((String) u.get("birthday"));
        if (birthday.length() < 10)
            return false;
        int age = LocalDate.parse(birthday.substring(0, 10)).until(LocalDate.now()).getYears();
        return (from <= 0 || age >= from) && (to <= 0 || age <= to);
    }

    static Map<String, Object> host(Map<String, Object> h) {
        return Json.map("id", h.get("id"), "country", h.get("host_country"), "province", h.get("host_province"), "city", h.get("host_city"),
                "start_date", h.get("start_date"), "end_date", h.get("end_date"), "gender", h.get("gender"),
                "guest_count", h.get("guest_count"), "service", h.get("service"));
    }

    static Map<String, Object> travel(Map<String, Object> t) {
        return Json.map("id", t.get("id"), "country", t.get("going_to_country"), "province", t.get("going_to_province"),
                "city", t.get("going_to_city"), "arrival_date", t.get("arrival_date"), "departure_date", t.get("departure_date"),
                "gender", t.get("gender"), "guest_count", t.get("guest_count"), "service", t.get("service"));
    }

    private static Map<String, Object> summary(Map<String, Object> plan, boolean host) {
        Map<String, Object> out = Json.map("id", plan.get("id"), "user_id", plan.get("user_id"), "modify_date", plan.get("modify_date"));
        String prefix = host ? "host_" : "going_to_";
        for (String part : new String[]{"country", "province", "city"})
            out.put(prefix + part, plan.get(prefix + part));
        return out;
    }

    /** A user's public fields as the lists read them, from the account the account server keeps. */
    Map<String, Object> user(String id) {
        Map<String, Object> account = standIn.account.userById(id);
        Map<String, Object> base = account == null ? new LinkedHashMap<String, Object>() : AccountApi.section(account, "publicBase");
        Map<String, Object> out = Json.map("id", id);
        String[][] fields = {{"first_name", "firstName"}, {"last_name", "lastName"}, {"gender", "gender"}, {"birthday", "birthday"},
                {"country", "nationality"}, {"province", "province"}, {"city", "city"}, {"avartar_url", "avatarUrl"}, {"about", "about"},
                {"fluent_lang", "fluentLang"}, {"time_zone", "timeZone"}};
        for (String[] f : fields)
            out.put(f[0], base.get(f[1]) == null ? "" : String.valueOf(base.get(f[1])));
        out.put("location", out.get("city"));
        out.put("online_status", online.getOrDefault(id, "0"));
        out.putAll(Json.map("last_online", "", "is_vip", standIn.settings.vipState(id), "auth_flag", "0", "profiletype", "1", "restrictions", "0",
                "susp", "0", "suspsrv", "0", "show_hide", "0"));
        return out;
    }

    /**
     * The fields a star user needs that the profile lacks, as the star page reads check: 2 gender,
     * 4 birthday, 8 a picture, 16 first name, 32 nationality, 64 location, 128 about, 256 job,
     * 512 education, 1024 interests, 2048 a fluent language.
     */
    private static int missing(Map<String, Object> base) {
        String[] fields = {"gender", "birthday", "avatars", "firstName", "nationality", "location", "about", "occupation",
                "school", "interestsArray", "langsNative"};
        int flags = 0;
        for (int i = 0; i < fields.length; i++) {
            Object value = base.get(fields[i]);
            if (value == null || value instanceof List && ((List<?>) value).isEmpty() || String.valueOf(value).isEmpty()
                    || String.valueOf(value).equals("0"))
                flags |= 2 << i;
        }
        return flags;
    }

    /**
     * The home grid's four lists: hosts where my trips go, travellers going where I travel, travellers
     * coming where I host, and users with no plan yet; each user with his open plans.
     */
    private Map<String, Object> allProfiles(String me, boolean later) {
        List<Object> hostsForMe = new ArrayList<Object>(), fellows = new ArrayList<Object>(), guests = new ArrayList<Object>(), others = new ArrayList<Object>();
        if (!later) {
            List<Map<String, Object>> myTrips = open("trip", null, t -> me.equals(t.get("user_id")));
            List<Map<String, Object>> myHostings = open("hosting", null, h -> me.equals(h.get("user_id")));
            for (Map<String, Object> account : standIn.account.users()) {
                String id = String.valueOf(account.get("userID"));
                if (id.equals(me))
                    continue;
                List<Map<String, Object>> hostings = open("hosting", me, h -> id.equals(h.get("user_id")));
                List<Map<String, Object>> trips = open("trip", me, t -> id.equals(t.get("user_id")));
                Map<String, Object> row = user(id);
                List<Object> hs = new ArrayList<Object>(), ts = new ArrayList<Object>();
                hostings.forEach(h -> hs.add(summary(h, true)));
                trips.forEach(t -> ts.add(summary(t, false)));
                row.put("host_profile", hs);
                row.put("travel_profile", ts);
                if (hostings.stream().anyMatch(h -> myTrips.stream().anyMatch(t -> same(t.get("going_to_country"), h.get("host_country")))))
                    hostsForMe.add(row);
                else if (trips.stream().anyMatch(t -> myTrips.stream().anyMatch(m -> same(m.get("going_to_country"), t.get("going_to_country")))))
                    fellows.add(row);
                else if (trips.stream().anyMatch(t -> myHostings.stream().anyMatch(h -> same(h.get("host_country"), t.get("going_to_country")))))
                    guests.add(row);
                else if (hostings.isEmpty() && trips.isEmpty())
                    others.add(row);
            }
        }
        return Json.map("HostByTravelerNew", hostsForMe, "TravelByTravelerNew", fellows, "TravelByHosterNew", guests, "NoTravelHostNew", others);
    }

    // ---- common ----

    private static int number(Object value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The app names a province or city by its code or its (English) name. */
    private static boolean named(Map<String, Object> area, Object value) {
        return same(area.get("code"), value) || same(area.get("name"), value) || same(area.get("name_en"), value);
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equalsIgnoreCase(String.valueOf(b));
    }

    private static String nz(String value) {
        return TravelApi.nz(value);
    }

    private static String nz(String value, String otherwise) {
        return value == null || value.isEmpty() ? otherwise : value;
    }
}
