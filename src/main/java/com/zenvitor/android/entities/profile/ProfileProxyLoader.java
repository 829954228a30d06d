package com.zenvitor.android.entities.profile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.controller.ValueTask;
import com.zenvitor.android.entities.profile.loading.Priority;
import com.zenvitor.android.entities.profile.loading.TimedValue;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.data.PrivacyOption;
import com.zenvitor.android.data.StoredEntry;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.chat.db.TWebDataAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Profile Loader
 *
 * Loading and caching gradually profiles
 */
public class ProfileProxyLoader {

    /**
     * Stands in when a caller passes no callback, so deliver never has to check for null.
     */
    private static final LoadCallback noOpCallback = new LoadCallback() {
        @Override
        public void onLoaded(TimedValue result) {
        }
    };

    /**
     * Limit of user IDs collected into a single batch.
     */
    private static final int MAX_PENDING_BATCH = 32;

    /**
     * Maximum number of profile proxies kept in the entry store.
     */
    private static final int MAX_CACHED = 64;

    /**
     * Lifetime of new placeholders, in nanoseconds: 5 minutes is 300,000,000,000 ns.
     */
    private static final long cacheTimeout = TimeUnit.NANOSECONDS.convert(5, TimeUnit.MINUTES);

    /**
     * Object used as a synchronization lock for proxy save and restore operations.
     */
    private final Object lock = new Object();

    /**
     * Thread-safe queue for pending profile load requests.
     */
    private final Queue<PendingRequest> pendingQueue = new ConcurrentLinkedQueue<>();

    /**
     * Flag indicating whether a scheduleBatch task is already queued/running.
     * Ensures the executor processes at most one batch at a time.
     */
    private final AtomicInteger scheduled = new AtomicInteger(0);

    /**
     * Single-threaded scheduled executor that runs the batches.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Current working session (used to obtain store and settings)
     */
    private final ProfileContext session;

    public ProfileProxyLoader(ProfileContext session) {
        this.session = session;
        // Stored proxies reach the cache asynchronously, so lookups made right after construction
        // may not see them.
        restoreProxies(session);
    }

    private ProfileContext getSession() {
        return session;
    }

    /**
     * Loads profile with medium priority. If the profile isn't cached, a fetch is scheduled.
     * @param userId the profile ID
     * @param callback the callback that is fired when profile is ready
     * @param profileFragment the profile or proxy that is working as a parameter for the callback
     * @return cached value if it exists, otherwise a placeholder holding the profile or proxy
     */
    public TimedValue loadProfile(String userId, LoadCallback callback, ProfileAccessor profileFragment) {
        return fetchProfile(userId, Priority.MEDIUM, callback, profileFragment);
    }

    /*
    Preloads the profiles proxies from array-list to the cache
     */
    public void preloadProfiles(Collection<String> userIds, boolean demandUpdate) {
        enqueueAll(userIds, Priority.MEDIUM, 0, demandUpdate);
    }

    /**
     * Loads profile with low priority. If the profile isn't cached, a fetch is scheduled.
     * @param userId the profile ID
     * @param callback the callback that is fired when profile is ready
     * @param profileFragment the profile or proxy that is working as a parameter for the callback
     * @return cached value if it exists, otherwise a placeholder holding the profile or proxy
     */
    public TimedValue loadProfileDeferred(String userId, LoadCallback callback, ProfileAccessor profileFragment) {
        return fetchProfile(userId, Priority.LOW, callback, profileFragment);
    }

    public void preloadAll(Collection<String> userIds) {
        enqueueAll(userIds, Priority.LOW, 0, false);
    }

    /**
     * Gets the profile from the cache or the database and returns it immediately
     * @param userId the id of the profile
     * @return the profile if it exists, otherwise null
     */
    public ProfileView getProfile(String userId) {
        // Looks up the cache at HIGH priority. When the cache holds nothing, or holds something
        // other than a ProfileView such as a proxy, it reads the database instead.
        if (StringHelper.isEmpty((CharSequence) userId))
            return null;
        TimedValue tvUser = getStore().getCached(userId, Priority.HIGH);
        return tvUser != null && tvUser.getValue() instanceof ProfileView ? (ProfileView) tvUser.getValue() :
                getStore().findUser(userId);
    }

    /**
     * Fetches profile - either from the cache or the server
     * @param userId the id of the user
     * @param loadPriority specifies how important loading this item is
     * @param callback the delegate that will be called when loading is done
     * @param profileFragment the placeholder profile fragment is working as an object parameter for the load callback
     * @return cached value if it exists, otherwise a placeholder holding the fragment or a new proxy
     */
    private TimedValue fetchProfile(String userId, Priority loadPriority, final LoadCallback callback, final ProfileAccessor profileFragment) {
        TimedValue tvUser = getStore().getCached(userId, loadPriority);
        // On a cache hit the value is returned at once and the callback is never called. On a miss
        // the placeholder is not put into the cache; the callback later receives the batch result.
        if (tvUser == null) {
            tvUser = new TimedValue(cacheTimeout);
            tvUser.setValue(profileFragment == null ? UProfileProxy.forUserId(userId) : profileFragment);
            enqueueRequest(userId, loadPriority, callback);
        }
        return tvUser;
    }

    private ProfileCache getStore() {
        return getSession().getSettings().getProfileCache();
    }

    /**
     * Adds user to the queue for later processing
     * @param userId the user id to be added to the server
     * @param loadPriority specifies how important loading this item is
     * @param callback the delegate that will be called when loading is done
     */
    private void enqueueRequest(String userId, Priority loadPriority, LoadCallback callback) {
        // An empty id is dropped, and its callback never fires.
        if (StringHelper.isEmpty((CharSequence) userId))
            return;
        pendingQueue.add(new PendingRequest(userId, loadPriority, callback == null ? noOpCallback : callback));
        // The 200 ms delay lets single requests made close together share one batch.
        scheduleBatch(200);
    }

    /**
     * Queues the user ids that are not in the cache yet.
     * @param userIds the user ids to be loaded
     * @param loadPriority specifies how important loading this item is
     * @param maxBulkAmount delay in milliseconds before the batch runs
     * @param demandUpdate if true, the fetched proxies of these ids are also saved to the entry store
     */
    private void enqueueAll(Collection<String> userIds, Priority loadPriority, int maxBulkAmount, boolean demandUpdate) {
        ProfileCache store = getStore();
        List<PendingRequest> requests = new ArrayList<>(userIds.size());
        for (String userId : userIds) {
            if (StringHelper.isEmpty((CharSequence) userId))
                continue;
            TimedValue tv = store.getCached(userId, loadPriority);
            if (tv == null)
                requests.add(new PendingRequest(userId, loadPriority, noOpCallback));
        }
        // This marker has a null userId and carries all given ids, cached ones included. The batch
        // uses it only to pick which results saveProxies stores.
        if (demandUpdate) {
            PendingRequest pendingRequest = new PendingRequest(null, loadPriority, noOpCallback);
            pendingRequest.pendingIds = userIds;
            requests.add(pendingRequest);
        }
        pendingQueue.addAll(requests);
        scheduleBatch(maxBulkAmount);
    }

    /**
     * Schedules a single batch if one is not already scheduled.
     * Uses compareAndSet to guarantee at-most-one pending scheduleBatch task.
     *
     * @param delayMs delay in milliseconds before the batch executes
     */
    private void scheduleBatch(int delayMs) {
        // While a batch is pending, new requests wait in the queue. They are picked up when a
        // delivery reschedules.
        if (scheduled.compareAndSet(0, 1))
            executor.schedule(new Runnable() {

                @Override
                public void run() {
                    try {
                        Set<String> userIds = new HashSet<>();
                        List<PendingRequest> requests = new ArrayList<>();
                        // The batch uses the highest priority among its requests, starting from
                        // LOW.
                        Priority loadPriority = Priority.LOW;
                        Collection<String> pendingIds = null;
                        // Ids go into a set, so duplicates share one lookup, but every request
                        // still receives its own result.
                        while (userIds.size() < MAX_PENDING_BATCH) {
                            PendingRequest request = pendingQueue.poll();
                            if (request == null)
                                break;
                            if (request.userId != null) {
                                userIds.add(request.userId);
                                requests.add(request);
                                if (loadPriority.isLowerThan(request.loadPriority))
                                    loadPriority = request.loadPriority;
                            } else if (request.pendingIds != null) {
                                // With several markers in one batch, only the last marker's ids
                                // are kept.
                                pendingIds = request.pendingIds;
                            }
                        }
                        Map<String, TimedValue> map = session.getSettings().getProfileCache().getCachedMany(userIds, loadPriority);
                        for (PendingRequest r : requests)
                            r.result = map.get(r.userId);

                        // Save the results (if it is needed) and fire the callbacks
                        ProfileContext profileContext = getSession();
                        saveProxies(profileContext, pendingIds, map);
                        // Callbacks run through the preferences' post, not on the executor thread.
                        profileContext.getPreferences().post(new ValueTask<List<PendingRequest>>(session, requests) {
                            @Override
                            public void onValue(List<PendingRequest> items) {
                                try {
                                    for (PendingRequest request : items)
                                        request.deliver();
                                } catch (Exception ex) {
                                    AppLogger.logUntaggedError(ex);
                                } finally {
                                    // Requests left over after this batch start a new batch with
                                    // no delay.
                                    if (!pendingQueue.isEmpty())
                                        scheduleBatch(0);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        AppLogger.logUntaggedError(ex);
                    } finally {
                        // Cleared in finally, so an exception does not block all later batches.
                        scheduled.set(0);
                        if (!pendingQueue.isEmpty())
                            scheduleBatch(0);
                    }
                }

            }, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Saves the profile proxies if it is needed
     * @param profileContext post profile session
     * @param ids the id of the profiles to be fetched from the server
     * @param results the result fetched from the server
     */
    private void saveProxies(final ProfileContext profileContext, final Collection<String> ids, final Map<String, TimedValue> results) {
        // Runs only for a demandUpdate batch that produced results.
        if (ids == null || ids.isEmpty() || results.isEmpty())
            return;
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Shares the lock with restoreProxies, so a restore never reads the entry between
                // remove and put.
                synchronized (lock) {
                    try {
                        List<UProfileProxy> proxies = new ArrayList<>(ids.size());
                        for (String id : ids) {
                            TimedValue tv = results.get(id);
                            // Only results at MEDIUM priority are stored. Their value must be a
                            // UProfileProxy.
                            if (tv != null && tv.getPriority() == Priority.MEDIUM)
                                proxies.add((UProfileProxy) tv.getValue());
                        }
                        TWebDataAccess prefs = profileContext.getSettings().getEntryStore();
                        StoredEntry data = prefs.getByRecord(PrivacyOption.PROFILE_PROXIES);
                        if (data != null) {
                            List<UProfileProxy> cached = new Gson().fromJson(data.getValue(), new TypeToken<List<UProfileProxy>>() {
                            }.getType());
                            // New proxies come first and stored ones after, capped at MAX_CACHED.
                            // Example: 10 new plus 60 stored gives 70, so the last 6 stored ones
                            // are dropped.
                            proxies.addAll(cached);
                            proxies = proxies.size() > MAX_CACHED ? new ArrayList<>(proxies.subList(0, MAX_CACHED)) : proxies;
                            prefs.delete(new PrivacyOption[]{PrivacyOption.PROFILE_PROXIES});
                        }
                        prefs.save(new StoredEntry(PrivacyOption.PROFILE_PROXIES.getKey(), new Gson().toJson(proxies)));
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                    }
                }
            }
        });
    }

    /**
     * Restores the profile proxies saved in the entry store into the profile cache.
     *
     * @param profileContext working session
     */
    private void restoreProxies(final ProfileContext profileContext) {
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        StoredEntry data = profileContext.getSettings().getEntryStore().getByRecord(PrivacyOption.PROFILE_PROXIES);
                        if (data != null) {
                            List<UProfileProxy> list = new Gson().fromJson(data.getValue(), new TypeToken<List<UProfileProxy>>() {
                            }.getType());
                            // The stored value may deserialize to null, which is skipped.
                            if (list != null)
                                profileContext.getSettings().getProfileCache().cacheProfiles(list);
                        }
                    } catch (Exception ex) {
                        AppLogger.logUntaggedError(ex);
                    }
                }
            }
        });
    }

    /**
     * Fires loading completed notification
     */
    public interface LoadCallback {
        void onLoaded(TimedValue item);
    }

    /**
     * Inner class storing data about loading tasks
     */
    private static class PendingRequest {
        final String userId;
        final LoadCallback callback;
        final Priority loadPriority;
        TimedValue result;
        Collection<String> pendingIds;

        PendingRequest(String userId, Priority loadPriority, LoadCallback callback) {
            this.userId = userId;
            this.callback = callback;
            this.loadPriority = loadPriority;
        }

        void deliver() {
            callback.onLoaded(result);
        }
    }
}
