/*
 * Fetches a user's profile over REST and relays the outcome to registered change listeners.
 * refresh starts a SetNicknameRequest on ThreadPools.executor. The response handler may attach the
 * returned profile when its id matches this session's. It then posts a NotifyTask through the
 * profile's preferences, which calls this notifier's onChanged. That in turn fans out to listeners
 * held weakly by UUID. Registration changes take effect only on the main thread.
 */
package com.zenvitor.android.entities.profile;

import android.os.Looper;

import com.zenvitor.android.controller.ValueTask;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.SetNicknameRequest;
import com.zenvitor.android.rest.response.UserSuggestionResponse;
import com.zenvitor.android.servers.ThreadPools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileNotifier extends ChangeListener {
    private ProfileContext context;
    private String userId;
    /**
     * Weak references let a listener that is no longer referenced elsewhere be collected, and
     * onChanged prunes the stale entries. Entries are keyed by UUID, so registering the same
     * listener twice keeps one entry.
     */
    private final Map<String, WeakReference<ChangeListener>> listeners = new HashMap<>();
    /**
     * Never changed here, so every notification is posted with priority 1.
     */
    private int priority = 1;

    public ProfileNotifier(ProfileContext context) {
        this.context = context;
        // The context must already have details when this is built; the id is not reassigned here.
        userId = context.getDetails().getUserId();
    }

    public String getUserId() {
        return userId;
    }

    public void register(ChangeListener listener) {
        // Calls from other threads are silently ignored, which keeps writes to the unsynchronized
        // HashMap on the main thread.
        if (isMainThread())
            listeners.put(listener.getUuid(), new WeakReference<>(listener));
    }

    public void unregister(ChangeListener listener) {
        if (isMainThread())
            listeners.remove(listener.getUuid());
    }

    public void refresh(String userId) {
        // Passes this notifier as the listener, so the result arrives in onChanged below and
        // reaches every live registered listener.
        fetchProfile(userId, this);
    }

    private void fetchProfile(final String id, final ChangeListener listener) {
        new RestRequestTask() {
            @Override
            protected void onResponse(UserSuggestionResponse.Result2 result) {
                super.onResponse(result);
                try {
                    // Attaching is attempted only for a zero error code; the code is dispatched
                    // whether or not attaching succeeds.
                    if (NickNameCheck.isSuccess(result.errorCode))
                        isSameUser(result);
                    dispatch(id, result.errorCode, priority, listener);
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                    // If attaching throws, the error is logged and listeners still get the code,
                    // but named with this notifier's own user id instead of the requested id.
                    dispatch(getUserId(), result.errorCode, priority, listener);
                }
            }
        }.start(ThreadPools.executor
                , new SetNicknameRequest[]{new SetNicknameRequest(getContext().getLanguageTools(), id)});
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private void dispatch(final String name, final int value, int priority, final ChangeListener listener) {
        ProfileContext context = getContext();
        // Hands the callback to the profile's preferences queue with the given priority instead of
        // calling the listener directly.
        context.getPreferences().post(new NotifyTask(context, name, value, listener), priority);
    }

    private ProfileContext getContext() {
        return context;
    }

    private boolean isSameUser(UserSuggestionResponse.Result2 result) {
        String id = result.userId;
        ProfileDetails item = ProfileFactory.proxyFromJson(result.userProfile);
        // Both the response id and a parsed profile are required, and a profile for another user
        // id is never attached.
        if (id != null && item != null) {
            if (context.getId().equals(id))
                return SessionManager.attachAccount(SessionManager.wrapItem(item)) != null;
        }
        return false;
    }

    @Override
    public void onChanged(final String name, final int value) {
        // Forward to listeners still alive and drop the ones already collected
        List<String> remove = null;
        for (Map.Entry<String, WeakReference<ChangeListener>> next : listeners.entrySet()) {
            ChangeListener listener = next.getValue().get();
            if (listener != null)
                listener.onChanged(name, value);
            else {
                if (remove == null) {
                    remove = new ArrayList<>();
                }
                remove.add(next.getKey());
            }
        }
        // Removal waits until iteration ends, because removing from a HashMap while a for-each
        // walks its entrySet throws ConcurrentModificationException.
        if (remove != null) {
            for (String uuid : remove) {
                listeners.remove(uuid);
            }
        }
    }

    private static class NotifyTask extends ValueTask<Void> {

        private final ChangeListener listener;
        private final String name;
        private final int changedValue;

        NotifyTask(ProfileContext context, final String name, final int value, final ChangeListener listener) {
            super(context);
            this.listener = listener;
            this.name = name;
            this.changedValue = value;
        }

        @Override
        public void onValue(Void param) {
            listener.onChanged(name, changedValue);
        }
    }
}
