/*
 * Shared driver for all moment tasks. fetch gates on isEnabled and tries loadFromCache; only when
 * that yields null does it build the request with createRequest, execute it and hand the response
 * data to parseResponse. Subclasses supply the request, the parser and the JSON item creator. The
 * profile given at construction is the single source for caches, the moments manager, the profile
 * loader and the account id. submit chooses where the task runs from getKey.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileProxyLoader;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.MomentsManager;
import com.zenvitor.android.module.moments.cache.MomentCaches;
import com.zenvitor.android.module.moments.contracts.IMomentKey;
import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.module.moments.response.MomentsDataResponse;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;
import com.zenvitor.android.servers.ThreadPools;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

abstract class MomentTask<T> implements TaskRunnable {
    /** Конструктор */
    MomentTask(ProfileContext profile) {
        m_profile = profile;
    }

    /** Запустить */
    public void submit() {
        // An empty chat client name queues the task on the moments feed manager; otherwise the
        // task runs on the shared executor.
        if (StringHelper.isEmpty(getKey()))
            getProfile().getMomentsModule().getFeed().enqueue(this);
        else
            ThreadPools.executor.execute(this);
    }

    /** Выполнить */
    public void run() {
        try {
            // Failures are dropped here; CallbackTask replaces run so that it can report them.
            fetch();
        } catch (TaskMomentException e) {
            /** empty */
        }
    }

    /** Данные */
    final List<T> fetch() throws TaskMomentException {
        List<T> items = null;
        // error starts true, so any path that neither hits the cache nor gets a successful
        // response ends in a TaskMomentException.
        boolean error = true;
        // When the task is disabled, fetch returns null without throwing.
        if (canFetch()) {
            try {
                items = loadFromCache();
                if (items == null) {
                    MomentsDataResponse response = createRequest().execute();
                    // A null or unsuccessful response leaves error set, which produces the
                    // exception after the try block.
                    if (response != null && response.isSuccessful()) {
                        items = parseResponse(response.getData());
                        error = false;
                    }
                } else
                    error = false;
            } catch (TaskMomentException ex) {
                // Rethrown unchanged so the exception keeps its status; any other exception is
                // logged and replaced by a default-status exception below.
                throw ex;
            } catch (Exception ex) {
                AppLogger.logUntaggedError(ex);
            }
            if (error)
                throw new TaskMomentException();
        }
        return items;
    }

    private boolean canFetch() {
        boolean result = false;
        try {
            // An exception from isEnabled counts as disabled.
            result = isEnabled();
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return result;
    }

    protected boolean isEnabled() {
        return true;
    }

    List<T> loadFromCache() {
        // The default has no cache, so every fetch goes to the server unless a subclass overrides
        // this.
        return null;
    }

    /** Разобрать данные */
    protected abstract List<T> parseResponse(MomentCountsEntry countsEntry) throws TaskMomentException;

    /** Создать запрос */
    protected abstract MomentsBaseRequest createRequest();

    /** Профиль */
    protected ProfileContext getProfile() {
        return m_profile;
    }
    private final ProfileContext m_profile;

    /** Хранилище */
    protected MomentCaches getStore() {
        // Caches are looked up through the profile's moments module on each call; the task holds
        // no reference to them.
        return getProfile().getMomentsModule().getTaskManager();
    }

    /** Менеджер моментов */
    protected MomentsManager getCache() {
        return getProfile().getMomentsModule().getFeed();
    }

    /** Загрузчик профилей */
    protected ProfileProxyLoader getSettings() {
        return getProfile().getMomentsModule().getUserProfile();
    }

    /** Загрузить из JSON */
    protected List<T> parseJson(final JSONArray array) {
        return JsonHelper.parseList(array, getListCreator());
    }

    /** Создать наборщик JSON */
    protected abstract JsonEntry.IListCreator<T> getListCreator();

    /** Идентификатор аккаунта */
    protected String getAccountId() {
        return getProfile().getId();
    }

    /** Данные аккаунта */
    ProfileDetails getAccount() {
        return getProfile().getDetails();
    }

    /** Собрать идентификаторы */
    <V extends IMomentKey> Collection<String> collectIds(final Collection<V> entries) {
        // A set, so a guid shared by several entries is collected once; empty guids are skipped.
        Set<String> ids = new HashSet<String>();
        for (V entry : entries) {
            String id = entry.getGuid();
            if (!StringHelper.isEmpty(id))
                ids.add(id);
        }
        return ids;
    }

    /** Ключ */
    String getKey() {
        // The chat client's name decides the queue used by submit.
        return getProfile().getChatClient().getName();
    }
}
