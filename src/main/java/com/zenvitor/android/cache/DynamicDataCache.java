/*
 * Caches each user's last-seen time and status text and keeps the display label current through
 * periodic server fetches. A subscribe or register call queues a request. For system ids, the
 * online label is broadcast at once to the weakly held listeners. For other ids, an executor task
 * cancels the current refresh and schedules a fetch task, either once or at a fixed delay. Each
 * fetch reuses a still-fresh entry, or else queries the server and reports an online or relative
 * label. When the refresh interval changes, refreshRequested is set, and the repeating task
 * reschedules itself through the pending request.
 */
package com.zenvitor.android.cache;

import android.os.Looper;
import android.util.SparseArray;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.controller.ValueTask;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.Profile;
import com.zenvitor.android.cache.format.DateFormatFactory;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.rest.request.ChunksRequest;
import com.zenvitor.android.rest.response.UsersResponse;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.central.UserStatus;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Caches users' dynamic data (online status and last seen time) and refreshes it periodically from the server.
 * The caller gets the result through a callback function he provides.
 *
 * To subscribe to a change in value, the subscribe method must be called
 * The unsubscribe method must be called for a released resource
 * */
public class DynamicDataCache extends CacheListener {

    /**
     * Static, so it is shared by every instance; the default is 300000 ms. It marks when a
     * last-seen time counts as expired, and it becomes the refresh interval after an online
     * result.
     */
    private static long expiryMillis = 1000 * 60 * 5;
    private static final ScheduledExecutorService scheduler = ThreadPools.getScheduledExecutor();
    /**
     * Keyed by each listener's unique id and held weakly so subscribers can be collected; written
     * only when subscribe or unsubscribe runs on the main thread.
     */
    private final Map<String, WeakReference<CacheListener>> listeners = new HashMap<>();
    // small map for user status
    private final ConcurrentHashMap<String, CacheEntry> entries;

    private SimpleDateFormat dateFormat = ChatTime.createDateTimeFormat();
    /**
     * Handle of the repeating fetch only; one-shot fetches are never stored, so cancelRefresh
     * leaves them running.
     */
    private ScheduledFuture refreshTask;
    /**
     * Initial delay for the next repeating schedule; setRefreshInterval sets it to the new
     * interval, and cancelRefresh resets it to 0.
     */
    private volatile long nextDelay;
    // startup refresh interval 1 minute
    private volatile long refreshIntervalMs = 60 * 1000;
    /**
     * One-shot flag: when set, the next processed request runs a single immediate fetch and clears
     * it.
     */
    private boolean forceRefresh;

    private ProfileContext profile;
    private volatile boolean refreshRequested;
    private CacheRequest pendingRequest;
    /**
     * Key 3 gives the localized online string and key 0 an empty one; getStatusLabel turns
     * unmapped codes into empty strings.
     */
    private static SparseArray<String> statusLabels = new SparseArray<>();

    static {
        statusLabels.put(3, ProgramHelper.getContext().getString(R.string.online));
        statusLabels.put(0, "");
    }

    public DynamicDataCache(ProfileContext profile) {
        this.profile = profile;
        entries = new ConcurrentHashMap<>();
    }

    /**
     * Clears the flag, then reprocesses the last request, so the repeating task is cancelled and
     * rescheduled with the updated interval.
     */
    private synchronized void retryPending() {
        if (pendingRequest != null) {
            refreshRequested = false;
            processRequest(pendingRequest);
        }
    }

    /**
     * The flag is stored before queueing so that the executor task started by processRequest sees
     * it.
     */
    private synchronized void scheduleForced(String key, CacheListener listener, boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        queueRequest(key, "", listener);
    }

    private synchronized void queueRequest(String key, String value, CacheListener listener) {
        pendingRequest = new CacheRequest(key, value, listener);
        processRequest(pendingRequest);
    }

    /**
     * System ids skip fetching: the online label goes straight to the registered listeners, not to
     * the request's own listener.
     */
    private synchronized void processRequest(final CacheRequest request) {
        if (isValidSource(request.getKey())) {
            onEntryUpdated(request.getKey(), getOnlineLabel());
        } else {
            // Scheduling runs off the caller's thread; locking on the static scheduler serializes
            // cancel-and-reschedule across all instances.
            ThreadPools.executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (scheduler) {
                        cancelRefresh();
                        if (forceRefresh) {
                            forceRefresh = false;
                            scheduleOnce(request);
                        } else {
                            scheduleRepeating(request);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs immediately with runOnce set, so this fetch never triggers retryPending.
     */
    private void scheduleOnce(CacheRequest request) {
        scheduler.schedule(createFetchTask(request.getKey(),
                request.getValue(),
                request.getListener(),
                true), 0, TimeUnit.MILLISECONDS);
    }

    /**
     * The first run waits nextDelay, which cancelRefresh has just reset to 0 unless
     * setRefreshInterval changed it since. Later runs wait the refreshIntervalMs value read here,
     * so an interval change only applies after retryPending.
     */
    private void scheduleRepeating(CacheRequest request) {
        try {
            refreshTask = scheduler.scheduleWithFixedDelay(
                    createFetchTask(request.getKey(),
                            request.getValue(),
                            request.getListener(),
                            false),
                    nextDelay,
                    refreshIntervalMs,
                    TimeUnit.MILLISECONDS
            );
        } catch (Exception e) {
            // A rejected schedule is logged, and refreshTask stays null.
            AppLogger.logUntaggedError(e);
        }

    }

    /**
     * Builds the fetch body. A cached entry accessed within refreshIntervalMs is reported from its
     * stored last-seen time, with no network call. Otherwise the task fetches the status, stores
     * it with a fresh access time, and reports through refreshAsync. A repeating task then
     * reschedules if the interval changed.
     */
    private synchronized Runnable createFetchTask(final String key,
                                                  final String value,
                                                  final CacheListener listener,
                                                  final boolean runOnce) {
        return new Runnable() {
            @Override
            public void run() {
                CacheEntry entry = getEntry(key);
                if (entry != null) {
                    Date date = new Date(entry.getTimestamp());
                    // Returns false while the entry is fresh and recomputes the interval from the
                    // remaining time; the empty label passed here replaces the stored one.
                    if (!refreshEntry(key, value, date.getTime(), false, "")) {
                        String label = formatRelative(date.getTime());
                        if (!StringHelper.isEmpty(label)) {
                            if (isOnMainThread())
                                listener.onEntryUpdated(key, label);
                            else
                                postCallback(key, label, 1, listener);
                        }
                        return;
                    }
                }
                // A failed fetch ends this run quietly; a repeating task tries again after its
                // delay.
                final UserStatus status = fetchSingle(key);
                if (status == null) return;
                // An unparseable last-seen string gives 0, which keeps the entry's previous
                // timestamp.
                refreshEntry(key, value, parseTime(status.getLastSeen()), true, status.toString());
                refreshAsync(status.isOnline(), key, listener);
                if (!runOnce && refreshRequested) retryPending();
            }
        };
    }

    /**
     * Subscribes for the given update.
     */
    public synchronized void subscribe(String entryId, String webClientId, CacheListener handler) {
        // Off the main thread the handler is not stored, so later broadcasts from onEntryUpdated
        // miss it, though the request is still queued.
        if (isOnMainThread())
            this.listeners.put(handler.getUniqueId(), new WeakReference<>(handler));
        queueRequest(entryId, webClientId, handler);
    }

    /**
     * Unsubscribe the handler from subscription events
     */
    public synchronized void unsubscribe(CacheListener handler) {
        if (isOnMainThread())
            this.listeners.remove(handler.getUniqueId());
        // Cancels this cache's repeating fetch for every subscriber, not just this handler; the
        // pending request is kept.
        nextDelay = 0;
        cancelRefresh();
    }

    /**
     * Delivers a stored key and value to a listener through the ValueTask machinery, ignoring the
     * Void result.
     */
    private static class CallbackTask extends ValueTask<Void> {
        private final CacheListener listener;
        private final String key;
        private final String value3;

        CallbackTask(ProfileContext profile, String key, String value, CacheListener listener) {
            super(profile);
            this.listener = listener;
            this.key = key;
            this.value3 = value;
        }

        @Override
        public void onValue(Void result) {
            listener.onEntryUpdated(key, value3);
        }
    }

    private void postCallback(String key, String value, int type, CacheListener listener) {
        ProfileContext profile = getProfile();
        final ValueTask task = new CallbackTask(profile, key, value, listener);
        profile.getPreferences().post(task, type);
    }

    public synchronized void refresh(String entryId, int type) {
        refreshInternal(false, entryId, type, this);
    }

    /**
     * The first argument carries the server's online flag; type 0 never forces the online branch.
     */
    private synchronized void refreshAsync(boolean refreshDeliveryMillis, String key, CacheListener listener) {
        refreshInternal(refreshDeliveryMillis, key, 0, listener);
    }

    /**
     * A system id, the online flag or type 3 reports the current time as online, sets the interval
     * to expiryMillis and marks the entry accessed and seen now. Otherwise an existing entry
     * reports its stored time in relative form; with no entry, nothing is reported.
     */
    private synchronized void refreshInternal(boolean refreshDeliveryMillis, String key, int type, CacheListener listener) {
        final CacheEntry entry = getEntry(key);
        if (isValidSource(key) || refreshDeliveryMillis || type == 3) {
            notifyOrPost(key, DateFormatFactory.create().format(true, new Date()), listener);
            setRefreshInterval(expiryMillis);
            if (entry != null) {
                entry.touch();
                entry.setTimestamp(System.currentTimeMillis());
            }
        } else if (entry != null) {
            try {
                final String label = formatRelative(new Date(entry.getTimestamp()).getTime());
                notifyOrPost(key, label, listener);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
    }

    /**
     * Calls the listener directly on the main thread and otherwise posts it with type 1.
     */
    private void notifyOrPost(String key, String userString, CacheListener listener) {
        if (isOnMainThread())
            listener.onEntryUpdated(key, userString);
        else
            postCallback(key, userString, 1, listener);
    }

    /**
     * cancel(false) lets a fetch that is already running finish.
     */
    private synchronized void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel(false);
            refreshTask = null;
        }
        nextDelay = 0;
    }

    /**
     * Creates or updates the entry, then returns whether a fetch is needed. Stale entries reset
     * the interval to 60000 ms. Example: with a 60000 ms interval and a last access 20 s ago, this
     * returns false and sets a 40000 ms interval.
     */
    private boolean refreshEntry(String key, String webClientId, long timestamp, boolean resetAccess, String statusLabel) {
        CacheEntry entry = CacheEntry.getOrUpdate(
                webClientId,
                key,
                timestamp,
                this.entries,
                statusLabel);
        // Only a successful fetch restarts the entry's freshness window.
        if (resetAccess) {
            entry.touch();
        }
        if (entry.isFreshWithin(System.nanoTime(), refreshIntervalMs)) {
            applyEntryDelay(entry);
            return false;
        } else {
            setRefreshInterval(60 * 1000L);
            return true;
        }
    }

    /**
     * Returns the dynamic data of the first non-null profile; an unsuccessful response, an error,
     * an empty list or an exception gives null.
     */
    private UserStatus fetchDynamicData(List<String> items) {
        try {
            final UsersResponse response =
                    (UsersResponse) new ChunksRequest(getProfile().getLanguageTools())
                            .setUsers(items)
                            .enableDynamicInfo()
                            .execute();
            if (response != null && response.isSuccessful() && response.getError().isOk()) {
                AppLogger.logInfo("Get DynamicData");
                List<Profile> users = response.getUsers();
                if (users != null && users.size() > 0) {
                    for (Profile profile : users)
                        if (profile != null)
                            return profile.getDynamicData();
                }
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return null;
    }

    private UserStatus fetchSingle(String webClientId) {
        final List<String> items = new ArrayList<>();
        items.add(webClientId);
        return fetchDynamicData(items);
    }

    private ProfileContext getProfile() {
        return this.profile;
    }

    /**
     * Threads without a looper get null from myLooper and so count as off the main thread.
     */
    private boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private synchronized boolean isValidSource(String webClientId) {
        return !StringHelper.isEmpty(webClientId) && AboutTexts.isSystemId(webClientId);
    }

    private String getOnlineLabel() {
        return getStatusLabel(3);
    }

    /**
     * Changes the expiry for every instance; zero is ignored, and 10 gives 600000 ms.
     */
    public synchronized void setExpiryMinutes(int minutes) {
        if (minutes != 0)
            expiryMillis = 60000L * minutes;
    }

    private CacheEntry getEntry(String key) {
        return !StringHelper.isEmpty(key) ? entries.get(key) : null;
    }

    private void applyEntryDelay(CacheEntry entry) {
        setRefreshInterval(
                entry.computeDelay(
                        System.nanoTime(),
                        refreshIntervalMs));
    }

    /**
     * Only a real change has any effect: the value also becomes nextDelay and raises
     * refreshRequested.
     */
    private void setRefreshInterval(long refreshIntervalMs) {
        if (refreshIntervalMs != this.refreshIntervalMs) {
            this.refreshIntervalMs = refreshIntervalMs;
            this.nextDelay = refreshIntervalMs;
            this.refreshRequested = true;
        }
    }

    /**
     * A positive activity status always formats as online; parse or other failures are logged and
     * give an empty string.
     */
    public String formatStatus(UserStatus userStatus) {
        String formatted = "";
        try {
            final Date date = dateFormat.parse(userStatus.getLastSeen());
            formatted = formatTime(userStatus.getActivityStatus() > 0, date.getTime());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return formatted;
    }

    private String formatRelative(long timestamp) {
        return formatTime(false, timestamp);
    }

    /**
     * Example with a 5-minute expiry: a time 2 minutes ago is not expired and gets the online
     * form, while 6 minutes ago gets the relative form. Exactly 5 minutes counts as expired.
     */
    private String formatTime(boolean activityStatusOnline, long timestamp) {
        String formatted;
        final Date date = new Date(timestamp);
        if (activityStatusOnline)
            formatted = DateFormatFactory.create().format(true, date);
        else {
            final boolean isExpired = expiryMillis <= System.currentTimeMillis() - date.getTime();
            formatted = DateFormatFactory.create().format(!isExpired, date);
        }
        return formatted;
    }

    /**
     * Unlike subscribe, this stores no listener and queues an empty value; forceRefresh makes the
     * fetch run once.
     */
    public void registerListener(String webClientId, CacheListener listener, boolean forceRefresh) {
        scheduleForced(webClientId, listener, forceRefresh);
    }

    private String getStatusLabel(int activityStatus) {
        String label = statusLabels.get(activityStatus);
        return (label == null) ? "" : label;
    }

    private long parseTime(String lastSeen) {
        return parseTimeMillis(dateFormat, lastSeen);
    }

    /**
     * Parse failures give 0, which getOrUpdate treats as keeping an existing entry's timestamp.
     */
    private long parseTimeMillis(SimpleDateFormat dateFormat, String date) {
        long parsed;
        try {
            parsed = dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            parsed = 0;
        }
        return parsed;
    }

    /**
     * Cleared weak references are gathered during the loop and removed afterwards, since removing
     * inside the entry-set iteration would throw ConcurrentModificationException.
     */
    @Override
    public void onEntryUpdated(String key, String newValue) {
        List<String> untracked = null;
        for (Map.Entry<String, WeakReference<CacheListener>> entry : listeners.entrySet()) {
            final WeakReference<CacheListener> ptr = entry.getValue();
            CacheListener listener = ptr.get();
            if (listener != null)
                listener.onEntryUpdated(key, newValue);
            else {
                if (untracked == null) untracked = new ArrayList<>();
                untracked.add(entry.getKey());
            }
        }
        if (untracked != null)
            for (String id : untracked)
                listeners.remove(id);
    }

    /**
     * Judged by the last-seen time plus expiryMillis in wall-clock time, not by the access-based
     * freshness used for scheduling.
     */
    public boolean isFresh(String entryId) {
        final CacheEntry entry = getEntry(entryId);
        return entry != null &&
                entry.isValid(System.currentTimeMillis());
    }

    public String getDynamicData(String webClientId) {
        final CacheEntry entry = getEntry(webClientId);
        return entry != null ? entry.getLabel() : "";
    }

    /**
     * lastAccess uses System.nanoTime for scheduling decisions, while timestamp holds the
     * last-seen time in epoch milliseconds.
     */
    private static class CacheEntry {

        private long lastAccess;
        private long timestamp;
        private String data;
        private final String key;
        private String label;

        /**
         * An empty label leaves the field null, so getDynamicData can return null.
         */
        private CacheEntry(String data, String key, long timestamp, String label) {
            this.data = data;
            this.key = key;
            this.timestamp = timestamp;
            this.lastAccess = System.nanoTime();
            if (!StringHelper.isEmpty(label)) {
                this.label = label;
            }
        }

        /**
         * Updates an existing entry's data only when non-null and its timestamp only when
         * non-zero, but always replaces its label.
         */
        static CacheEntry getOrUpdate(
                String data,
                String key,
                long timestamp,
                ConcurrentHashMap<String, CacheEntry> entries,
                String label) {
            CacheEntry entry = find(entries, key);
            try {
                if (entry == null) {
                    entry = new CacheEntry(data, key, timestamp, label);
                    entries.put(key, entry);
                } else {
                    if (data != null) {
                        entry.setData(data);
                    }
                    if (timestamp != 0) {
                        entry.setTimestamp(timestamp);
                    }
                    entry.setLabel(label);
                }
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
            return entry;
        }

        static CacheEntry find(ConcurrentHashMap<String, CacheEntry> entries, String key) {
            return StringHelper.isEmpty(key) && !entries.containsKey(key) ? null : entries.get(key);
        }

        String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        void setData(String data) {
            this.data = data;
        }

        void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        long getTimestamp() {
            return timestamp;
        }

        long touch() {
            return this.lastAccess = System.nanoTime();
        }

        long getLastAccess() {
            return lastAccess;
        }

        /**
         * Example: a 60000 ms interval and 20 s since the last access give 40000 ms; once the
         * window has passed, the result is 60000 ms.
         */
        long computeDelay(long currentTime, long refreshIntervalMs) {
            final long interval = DateHelper.toNanos(refreshIntervalMs);
            final long nextDelay = interval - (currentTime - getLastAccess());
            return nextDelay > 0 ? DateHelper.toMillis(nextDelay) : 60 * 1000;
        }

        /**
         * The bound is inclusive: exactly lastAccess plus the interval still counts as fresh.
         */
        boolean isFreshWithin(long currentNanos, long intervalMillis) {
            long threshold = getLastAccess() + DateHelper.toNanos(intervalMillis);
            return currentNanos <= threshold;
        }

        boolean isValid(long currentMillis) {
            final long threshold = this.timestamp + DynamicDataCache.expiryMillis;
            return currentMillis <= threshold;
        }
    }
}
