/*
 * Keeps a profile's phrasebook state in two lazily created in-memory structures: a PhrasebookStore
 * of buckets and recent phrases, and a GroupRegistry of saved items and their changes. loadPhrases
 * serves both from memory and goes to the cache helper when either one is missing or not loaded.
 * Each add, update or remove adds a weight to changeCount, and reaching the threshold drains both
 * structures and saves them on a background executor. syncToProfile drains and saves on the
 * calling thread. Both save paths are skipped while sync slot 1 needs a full sync.
 */
package com.zenvitor.android.entities.phrasebook;

import android.util.Pair;

import com.zenvitor.android.chat.db.FavoritesRepository;
import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.IPhrasesModule;
import com.zenvitor.android.common.entities.phrasebook.Phrase;
import com.zenvitor.android.common.servers.phrasebook.PhrasebookArgs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.phrase.PhraseEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.phrasesync.PhraseRecordStore;
import com.zenvitor.android.phrasesync.PhraseSyncRegistry;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.mode.PhraseBookListener;
import com.zenvitor.android.servers.mode.PhraseBookResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhrasebookModule extends ProfileHolder implements IPhrasesModule {

    /**
     * Weighted change total that triggers flushQueues: saving or updating a registry item counts
     * 3, queuing an add or removing an item counts 1. For example, ten updates make 30 and trigger
     * a flush.
     */
    private static final int SYNC_BATCH_THRESHOLD = 30;
    private GroupRegistry registry;
    private PhrasebookStore store;
    private int changeCount = 0;

    public PhrasebookModule(ProfileContext ctxProfile) {
        super(ctxProfile);
    }

    private PhraseSyncRegistry getRequestManager() {
        return getProfile2().getSyncRegistry();
    }

    private boolean isOfflineMode() {
        // Slot 1 of the sync registry counts as offline while it needs a full sync; flushing and
        // syncing then do nothing and leave the queues filled.
        return (getRequestManager().get(1).needsFullSync());
    }

    /**
     * Created on first use; both fields are read only through these accessors, so callers never
     * see null.
     */
    private PhrasebookStore getAddQueue() {
        if (store == null)
            store = new PhrasebookStore();
        return store;
    }

    private GroupRegistry getRemoveQueue() {
        if (registry == null) {
            registry = new GroupRegistry();
        }
        return registry;
    }

    public void loadPhrases(final PhrasebookArgs args, final PhraseBookListener listener) {
        final PhraseBucket bucket = getAddQueue().bucketFor(args);
        final EntryGroup group = getRemoveQueue().getGroup(args);
        // A missing or unloaded bucket forces a refresh, and a missing or unloaded group forces a
        // cache read; either flag routes the request through the cache helper.
        if (bucket == null || !bucket.isLoaded())
            args.setForceRefresh(true);
        if (group == null || !group.isLoaded())
            args.setUseCache(true);
        // The caller may already have set either flag, so a loaded bucket and group can still go
        // through the cache helper.
        if (args.isUseCache() || args.isForceRefresh()) {
            getProfileData().getCacheHelper().loadPhrases(args, new PhraseBookListener() {
                @Override
                public void onRemoved(PhraseBookResult result) {
                    super.onAdded(result);
                    // Only the part whose flag is set is replaced from the result; the other keeps
                    // the value captured before the load, which is then known to be non-null and
                    // loaded.
                    PhraseBucket mergedBucket = bucket;
                    if (args.isForceRefresh())
                        mergedBucket = getAddQueue().updateBucket(bucket, args, result);
                    EntryGroup mergedGroup = group;
                    if (args.isUseCache())
                        mergedGroup = getRemoveQueue().obtainGroup(group, args, result);
                    notifyLoaded(args, mergedBucket.getLatest(), mergedGroup.getItems(), listener);
                }
            });
        } else
            notifyLoaded(args, bucket.getLatest(), group.getItems(), listener);
    }

    /**
     * Both lists are copied into new ArrayLists before reaching the listener: the bucket's latest
     * phrases go to categories and the group's items to recentCategories. Nothing is built when
     * listener is null.
     */
    private void notifyLoaded(PhrasebookArgs args, List<SpannedPhrase> bucket, List<SpannedPhrase> group, PhraseBookListener listener) {
        if (listener != null) {
            PhraseBookResult result = new PhraseBookResult();
            result.status = args.getPhrasebookId();
            result.count = args.getCategoryId();
            result.categories = new ArrayList<CategoryItemBase>(bucket);
            result.recentCategories = new ArrayList<CategoryItemBase>(group);
            listener.onRemoved(result);
        }
    }

    @Override
    public boolean containsPhrase(Phrase phrase) {
        // The cast means any Phrase that is not a SpannedPhrase throws ClassCastException here and
        // in the mutators below.
        return getRemoveQueue().containsItem((SpannedPhrase) phrase);
    }

    @Override
    public void addPhrase(Phrase phrase) {
        getRemoveQueue().addItem((SpannedPhrase) phrase);
        countChanges(3);
    }

    public void enqueueAdd(Phrase phrase) {
        getAddQueue().add((SpannedPhrase) phrase);
        countChanges(1);
    }

    @Override
    public void updatePhrase(Phrase phrase) {
        getRemoveQueue().incrementItem((SpannedPhrase) phrase);
        countChanges(3);
    }

    @Override
    public void removePhrase(Phrase phrase) {
        getRemoveQueue().removeItem((SpannedPhrase) phrase);
        countChanges(1);
    }

    private void countChanges(int delta) {
        // Once the total reaches 30 the queues are flushed and the counter reset; the reset also
        // happens when offline mode made the flush a no-op, so those queued changes no longer
        // count toward the next flush.
        changeCount += delta;
        if (changeCount >= SYNC_BATCH_THRESHOLD) {
            flushQueues();
            changeCount = 0;
        }
    }

    private void flushQueues() {
        try {
            if (!isOfflineMode()) {
                // Draining clears the change markers at once on this thread, while the save runs
                // later on ThreadPools.executor with the drained maps it captured.
                Pair<Map<Integer, List<PhraseEntry>>, Map<Integer, List<SpannedPhrase>>> pair = drainQueues(false);
                final Map<Integer, List<PhraseEntry>> entries = pair.first;
                final Map<Integer, List<SpannedPhrase>> phrases = pair.second;
                // An empty drain schedules no task.
                if (entries.size() > 0 || phrases.size() > 0) {
                    Runnable updateTask = new Runnable() {
                        @Override
                        public void run() {
                            ProfileUpdate updateItem = SessionManager.wrapItem(getProfile2().getDetails());
                            // The update goes out through SessionManager only when the save
                            // succeeded and the update recorded changes.
                            if (saveToProfile(updateItem, entries, phrases)) {
                                if (updateItem.hasChanges())
                                    SessionManager.sendItem(updateItem);
                            }
                        }
                    };
                    ThreadPools.executor.execute(updateTask);
                }
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Runs on the calling thread. With forceReset true it clears every registry item and marks
     * every store bucket ready, instead of only clearing change markers. Returns false when
     * offline or on any error.
     */
    public boolean syncToProfile(boolean forceReset, ProfileUpdate updateItem) {
        try {
            if (!isOfflineMode()) {
                Pair<Map<Integer, List<PhraseEntry>>, Map<Integer, List<SpannedPhrase>>> pair = drainQueues(forceReset);
                return saveToProfile(updateItem, pair.first, pair.second);
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return false;
    }

    private Pair<Map<Integer, List<PhraseEntry>>, Map<Integer, List<SpannedPhrase>>> drainQueues(boolean forceReset) {
        // Both maps are taken before clearing: changed registry entries and recent store phrases,
        // each keyed by an integer id.
        final Map<Integer, List<PhraseEntry>> entries = getRemoveQueue().getChangedItems();
        final Map<Integer, List<SpannedPhrase>> items = getAddQueue().getRecentByBucket();
        if (!forceReset) {
            getRemoveQueue().clearChanges();
            getAddQueue().clearAllRecent();
        } else {
            getRemoveQueue().clearAll();
            getAddQueue().markAllReady();
        }
        return new Pair<>(entries, items);
    }

    private boolean saveToProfile(ProfileUpdate updateItem, Map<Integer, List<PhraseEntry>> entries, Map<Integer, List<SpannedPhrase>> items) {
        try {
            if (items.size() > 0)
                getProfileData().getStories().saveGrouped(items, 20);
            if (entries.size() > 0) {
                FavoritesRepository repository = getProfileData().getFavoritesRepository();
                // Each changed group is replaced as a whole: favorites under all changed keys are
                // deleted first, then the entries of every group are saved as one list.
                repository.deleteAll(entries.keySet());
                List<PhraseEntry> updateList = new ArrayList<>();
                for (List<PhraseEntry> phraseEntryList : entries.values())
                    updateList.addAll(phraseEntryList);
                repository.saveAll(updateList);
            }
            // marking states as changed
            final ChatSettings settings = getProfile2().getChatSettings();
            final PhraseRecordStore.SyncRecord syncState = settings.getPayloads().getState(1);
            // Hash and revision are reset only when the record reports no pending changes; the
            // iteration is bumped on every save and persisted by savePayloads before sync is
            // tried.
            if (!syncState.hasChanges()) {
                syncState.setCurrentHash(PhraseRecordStore.SyncRecord.formatTimestamp());
                syncState.setRevision(2);
            }
            syncState.setIteration(syncState.getIteration() + 1);
            settings.savePayloads();
            // The result is what trySync reports for slot 1; the storage writes above have already
            // happened even when it returns false.
            return getRequestManager().get(1).trySync(false, updateItem);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
            return false;
        }
    }

    public boolean hasPending() {
        // Stays true while either structure holds undrained changes, including those left queued
        // during offline mode.
        return getRemoveQueue().hasChanges() || getAddQueue().hasRecentPhrases();
    }
}
