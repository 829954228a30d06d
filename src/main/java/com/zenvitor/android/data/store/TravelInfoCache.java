/*
 * Stores one travel history summary per user in the tpchattravelinfo table. Host counts, travel
 * counts and the last host and travel entries are each kept as JSON array text. saveTravelInfo,
 * loadTravelInfo and updateTravelInfo each wrap their database work in a Callable and run it on
 * this instance's single worker thread. Each then blocks on the Future through awaitResult, so the
 * caller waits and calls through one instance run one at a time. Writes parse raw text with
 * ProfileHistorySummary.fromString and serialize its lists with toJsonArray. Loads rebuild a JSON
 * object from the row for ProfileHistorySummary.fromJson, while hasTravelInfo queries directly on
 * the caller's thread.
 */
package com.zenvitor.android.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.entities.profile.AuthStatus;
import com.zenvitor.android.entities.profile.GoingToInfo;
import com.zenvitor.android.entities.profile.HostSummary;
import com.zenvitor.android.entities.profile.ProfileHistorySummary;
import com.zenvitor.android.entities.profile.TravelCount;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelInfoCache extends UserStore {

    /**
     * A single worker per instance, so the save, load and update tasks of one object never
     * overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public TravelInfoCache(Context context, String userId) {
        super(context, userId);
    }

    public boolean saveTravelInfo(final String userId, final String travelInfo) {
        Future<Boolean> future = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return save();
            }

            public Boolean save() throws Exception {
                // Null or empty text gives false. The userId argument, not the one passed to the
                // constructor, fills the user_id column.
                if (travelInfo != null && !"".equals(travelInfo)) {
                    SQLiteDatabase db = writeDatabase();
                    ProfileHistorySummary summary = null;

                    summary = ProfileHistorySummary.fromString(travelInfo);

                    try {
                        // The transaction is marked successful right after the insert, before its
                        // result is checked. True is returned only when the insert produced a row
                        // id, and endTransaction in finally runs on every path.
                        db.beginTransaction();
                        if (summary != null) {
                            ContentValues values = new ContentValues();

                            values.put("user_id", userId);
                            values.put("host_count", toJsonArray(summary.getHostCounts()).toString());
                            values.put("travel_count", toJsonArray(summary.getTravelCounts()).toString());
                            values.put("last_host_info", toJsonArray(summary.getLastHostInfos()).toString());
                            values.put("last_travel_info", toJsonArray(summary.getLastTravelInfos()).toString());

                            long val = db.insert("tpchattravelinfo", null, values);
                            db.setTransactionSuccessful();
                            if (val != -1) {
                                return true;
                            }
                        } else {
                            // A summary that fromString could not build gives false without
                            // writing.
                            return false;
                        }
                    } catch (Exception ex) {
                        AppLogger.logUntaggedError(ex);
                    } finally {
                        db.endTransaction();
                    }
                }
                return false;
            }
        });

        // awaitResult gives null when the task threw or the wait failed, and Boolean.TRUE.equals
        // turns that null into false.
        return Boolean.TRUE.equals(awaitResult(future));
    }

    public ProfileHistorySummary loadTravelInfo(final String userId) {
        Future<ProfileHistorySummary> future = executor.submit(new Callable<ProfileHistorySummary>() {
            @Override
            public ProfileHistorySummary call() throws Exception {
                return load();
            }

            public ProfileHistorySummary load() throws Exception {
                // A null user id makes the task return null. Otherwise a summary is built even
                // when no row matches, from an empty JSON object.
                if (userId != null) {
                    SQLiteDatabase readDb = readDatabase();
                    JSONObject obj = new JSONObject();

                    try {
                        // Any exception from the query is logged, and the summary is still built
                        // from whatever obj holds by then.
                        readDb.beginTransaction();
                        Cursor hostCursor = readDb.query("tpchattravelinfo", new String[]{"user_id", "host_count",
                                        "travel_count", "last_host_info", "last_travel_info"},
                                String.format("%s=?", "user_id"), new String[]{userId}, null, null, null);
                        if (hostCursor != null) {
                            if (hostCursor.moveToNext()) {
                                // Each stored column is parsed back into a JSONArray in column
                                // order. Malformed text stops the rest, so earlier arrays stay in
                                // obj and later ones are missing.
                                try {
                                    if (hostCursor.getString(0) != null) {
                                        obj.put("user_id", hostCursor.getString(0));
                                    }
                                    if (hostCursor.getString(1) != null) {
                                        JSONArray jArr = new JSONArray(hostCursor.getString(1));
                                        if (jArr != null) obj.put("host_count", jArr);
                                    }
                                    if (hostCursor.getString(2) != null) {
                                        JSONArray jArr = new JSONArray(hostCursor.getString(2));
                                        if (jArr != null) obj.put("travel_count", jArr);
                                    }
                                    if (hostCursor.getString(3) != null) {
                                        JSONArray jArr = new JSONArray(hostCursor.getString(3));
                                        if (jArr != null) obj.put("last_host_info", jArr);
                                    }
                                    if (hostCursor.getString(4) != null) {
                                        JSONArray jArr = new JSONArray(hostCursor.getString(4));
                                        if (jArr != null) obj.put("last_travel_info", jArr);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            hostCursor.close();
                        }
                        readDb.setTransactionSuccessful();
                    } catch (Exception ex) {
                        AppLogger.logUntaggedError(ex);
                    } finally {
                        readDb.endTransaction();
                    }

                    ProfileHistorySummary summary = ProfileHistorySummary.fromJson(obj);
                    return summary;
                }
                return null;
            }
        });

        // Returns null when userId is null, the task threw, or the wait failed.
        return awaitResult(future);
    }

    public boolean updateTravelInfo(final String userId, final String travelInfo) {
        Future<Boolean> future = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return update();
            }

            public Boolean update() throws Exception {
                // Only the four JSON columns are rewritten; user_id stays as it is. The
                // transaction is marked successful only when update did not return -1, and
                // otherwise endTransaction ends it without that mark.
                if (userId != null && travelInfo != null) {
                    SQLiteDatabase writeDb = writeDatabase();
                    ProfileHistorySummary summary = null;

                    summary = ProfileHistorySummary.fromString(travelInfo);

                    try {
                        writeDb.beginTransaction();
                        if (summary != null) {
                            ContentValues values = new ContentValues();

                            values.put("host_count", toJsonArray(summary.getHostCounts()).toString());
                            values.put("travel_count", toJsonArray(summary.getTravelCounts()).toString());
                            values.put("last_host_info", toJsonArray(summary.getLastHostInfos()).toString());
                            values.put("last_travel_info", toJsonArray(summary.getLastTravelInfos()).toString());

                            long val = writeDb.update("tpchattravelinfo", values, "user_id" + "=?", new String[]{userId});
                            if (val != -1) {
                                writeDb.setTransactionSuccessful();
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        AppLogger.logUntaggedError(ex);
                    } finally {
                        writeDb.endTransaction();
                    }
                }
                return false;
            }
        });

        return Boolean.TRUE.equals(awaitResult(future));
    }

    /**
     * Runs on the calling thread, not the executor. True only when the first matching row's
     * user_id equals the argument exactly. Errors are logged and give false.
     */
    public boolean hasTravelInfo(final String userId) {
        if (userId != null && !"".equals(userId)) {
            SQLiteDatabase db = store.getWritableDatabase();
            try {
                Cursor hostCursor = db.query("tpchattravelinfo", new String[] {"user_id"},
                        String.format("%s=?", "user_id"), new String[] {userId}, null, null, null);
                if (hostCursor != null) {
                    if (hostCursor.moveToNext()) {
                        if (hostCursor.getString(0) != null) {
                            if (userId.equals(hostCursor.getString(0))) {
                                hostCursor.close();
                                return true;
                            }
                        }
                    } else {
                        hostCursor.close();
                        return false;
                    }
                }
            } catch (Exception ex) {
                AppLogger.logUntaggedError(ex);
            }
            return false;
        }

        return false;
    }

    /**
     * Only AuthStatus, TravelCount, HostSummary and GoingToInfo items are serialized, through
     * their toJObject. Any other item type is dropped, and an item whose conversion throws
     * JSONException is logged and skipped.
     */
    public <T> JSONArray toJsonArray(List<T> list) {
        JSONArray historyArr = new JSONArray();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    if (list.get(i) instanceof AuthStatus) {
                        historyArr.put(((AuthStatus) list.get(i)).toJObject());
                    }
                    else if (list.get(i) instanceof TravelCount) {
                        historyArr.put(((TravelCount) list.get(i)).toJObject());
                    }
                    else if (list.get(i) instanceof HostSummary) {
                        historyArr.put(((HostSummary) list.get(i)).toJObject());
                    }
                    else if (list.get(i) instanceof GoingToInfo) {
                        historyArr.put(((GoingToInfo) list.get(i)).toJObject());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return historyArr;
    }

    /**
     * Blocks until the task finishes. A failure inside the task arrives wrapped in
     * ExecutionException, so its cause is logged. Interruption or cancellation is logged as is.
     * Every failure path returns null, so callers cannot tell a failed task from one that returned
     * null.
     */
    private static <V> V awaitResult(Future<V> future) {
        try {
            return future.get();
        }
        catch (ExecutionException e) {
            AppLogger.logUntaggedError(e.getCause());
        }
        catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return null;
    }
}
