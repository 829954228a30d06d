/*
 * Base for moment tasks that report to a listener: run() calls fetch() and passes either the list
 * or the thrown TaskMomentException to notifyListener. notifyListener wraps the outcome in a
 * ValueTask posted through the profile's preferences object. Subclasses decide how a successful
 * list reaches the listener by implementing deliver, while failures always go to onError.
 */
package com.zenvitor.android.module.moments.tasks;

import com.zenvitor.android.controller.ValueTask;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;

import java.lang.ref.SoftReference;
import java.util.List;

abstract class CallbackTask<T> extends MomentTask<T> {
    /** Конструктор */
    CallbackTask(ProfileContext profile, MomentLoadListener<T> listener) {
        super(profile);
        // Held softly so the task does not keep the listener reachable; if it has been cleared by
        // the time results arrive, nothing is delivered and only an info line is logged.
        m_listenerRef = new SoftReference<MomentLoadListener<T>>(listener);
    }
    private final SoftReference<MomentLoadListener<T>> m_listenerRef;

    /** Выполнить */
    public final void run() {
        try {
            List<T> result = fetch();
            // When isEnabled() is false, fetch returns null without throwing, so this still
            // reports success, with null data.
            notifyListener(true, result, null);
        } catch (TaskMomentException e) {
            notifyListener(false, null, e);
        }
    }

    abstract void deliver(MomentLoadListener<T> listener, List<T> items);

    /** Издать ошибку */
    private void notifyError(MomentLoadListener<T> listener, TaskMomentException error) {
        listener.onError(error);
    }

    /** Издать результат */
    private void notifyListener(final boolean success, final List<T> data, final TaskMomentException error) {
        // Read once here, so the posted task keeps this strong reference even if the soft one is
        // cleared before the task runs.
        final MomentLoadListener<T> listener = m_listenerRef.get();
        if (listener != null) {
            getProfile().getPreferences().post(new ValueTask<List<T>>(getProfile(), data) {
                @Override
                public void onValue(List<T> value) {
                    // Exceptions thrown by deliver or by the listener are logged and not
                    // propagated out of the posted task.
                    try {
                        if (success)
                            deliver(listener, value);
                        else
                            notifyError(listener, error);
                    } catch (Exception ex) {
                        AppLogger.logUntaggedError(ex);
                    }
                }
            });
        } else
            AppLogger.logInfo("Empty listener");
    }
}
