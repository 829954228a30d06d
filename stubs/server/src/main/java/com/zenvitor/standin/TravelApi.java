package com.zenvitor.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Stand-in part: the travel interface ({travel}/Interface and /V2/Interface, form field action):
 * hostings, trips, requests and invitations with their answers, bills and reviews. Its tables are
 * shared with TravelSearchApi, which searches over them.
 */
public final class TravelApi implements Part {
    private final StandIn standIn;
    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<String, List<Map<String, Object>>>();

    TravelApi(StandIn standIn) {
        this.standIn = standIn;
    }

    /** The rows of one table ("hosting", "trip", "bill", "review", ...), created empty on first use. */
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

    @Override
    public boolean handle(Exchange ex) {
        return false;
    }
}
