/*
 * Tracks one product's current and pending action plus its download progress, and forwards
 * progress and action changes to a single softly held listener. Setting an action updates both the
 * readable current value and a one-shot pending slot, which consumeAction empties.
 */
package com.zenvitor.android.common.installation;

import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.common.models.IProductProgressListener;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicReference;

public class ProductAction {
    /**
     * Soft reference, so the listener may be collected under memory pressure, after which
     * notifications silently stop.
     */
    private SoftReference<IProductProgressListener> progressListener;
    private volatile EProductAction currentAction;
    private final AtomicReference<EProductAction> action;
    private int progress;

    public ProductAction(EProductAction actionValue) {
        this.action = new AtomicReference<>(actionValue);
        currentAction = actionValue;
    }

    public EProductAction getCurrentAction() {
        return currentAction;
    }

    public void setCurrentAction(EProductAction value) {
        currentAction = value;
        action.set(value);
    }

    public EProductAction consumeAction() {
        EProductAction actionValue = action.get();
        // The compare-and-set clears only the value just read; if setCurrentAction ran in between,
        // the newer action stays pending for the next call.
        action.compareAndSet(actionValue, null);
        return actionValue;
    }

    /**
     * setProgressListener must have run first, because the reference field starts out null.
     */
    public void updateProgress(int downloadedKB, int totalKB) {
        progress = downloadedKB;
        IProgressListener listener = progressListener.get();
        if (listener != null)
            listener.onProgress(downloadedKB, totalKB);
    }

    public void notifyAction(EProductAction productAction) {
        IProductProgressListener listener = progressListener.get();
        if (listener != null)
            listener.onActionChanged(productAction);
    }

    public void setProgressListener(IProductProgressListener progressListener) {
        this.progressListener = new SoftReference<>(progressListener);
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void addListener(IProductProgressListener progressListener) {
        setProgressListener(progressListener);
    }

    /**
     * The amount downloaded so far, in KB.
     */
    public int getState() {
        return getProgress();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        progress = value;
    }

}
