/*
 * Runs one transfer attempt loop for a message on a pool thread, and records the attempts on the
 * EntryStats task it shares with ChatSyncManager. Each pass calls recipient.load, sets state 2 on
 * a complete result, and raises the use count even when load throws; a complete result does not
 * end the loop by itself. An interrupted run only saves the task through the manager. Otherwise
 * the task is saved and handed to manager.onMessageReceived for completion. Progress arrives
 * through onProgress and is copied to the message by notifyProgress.
 */
package com.zenvitor.android.servers.chat.sync;

import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.entities.EntryStats;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.TransferFiles;
import com.zenvitor.android.servers.central.files.ChatMediaFiles;
import com.zenvitor.chat.state.IMessage;

import java.util.concurrent.atomic.AtomicInteger;

class SyncTask implements IProgressListener, Runnable {

    private final EntryStats task;
    private final IMessage chatItem;
    private final ChatMediaFiles recipient;
    private final ProfileContext profile;
    private final ChatSyncManager manager;
    /**
     * Both counters start at -10, and notifyProgress passes that value on until the first
     * onProgress call. Atomics make the pool thread's writes visible to whichever thread calls
     * notifyProgress.
     */
    private AtomicInteger step = new AtomicInteger(-10);
    private AtomicInteger percent = new AtomicInteger(-10);

    SyncTask(ChatSyncManager _manager, IMessage _chatItem, EntryStats _task, ChatMediaFiles _recipient, ProfileContext _profile) {
        this.manager = _manager;
        this.task = _task;
        this.recipient = _recipient;
        this.chatItem = _chatItem;
        this.profile = _profile;
    }

    private ProfileContext getProfile() {
        return profile;
    }

    @Override
    public void run() {
        boolean interrupted = false;
        // Thread.interrupted clears the interrupt flag, so its result is kept in interrupted for
        // the branch after the loop.
        while (!(interrupted = Thread.interrupted())) {
            try {
                TransferFiles res = recipient.load(getProfile(), 1);
                if (res != null && res.isComplete())
                    task.setState(2);
            } catch (Exception err) {
                AppLogger.logUntaggedError(err);
            } finally {
                task.increaseUseCount();
            }
            // The loop repeats until task.hasCountAtLeast(5) reports true, or the thread is
            // interrupted.
            if (task.hasCountAtLeast(5)) break;
        }

        if (interrupted)
            manager.storeMessageSafe(task);
        else {
            // Tasks that are not type 2 after the loop are given state 3 before being saved.
            if (!task.isType2())
                task.setState(3);
            saveTask(task, getProfile());
            manager.onMessageReceived(task);
        }
    }

    private static void saveTask(EntryStats task, ProfileContext profile) {
        try {
            profile.getSettings().getUploadAssets().update(task);
        } catch (Exception err) {
            AppLogger.logUntaggedError(err);
        }
    }

    private int getStep() {
        return step.get();
    }

    private int getPercent() {
        return percent.get();
    }

    public void notifyProgress() {
        chatItem.setSendState(getPercent(), getStep());
    }

    @Override
    public void onProgress(int percent, int step) {
        // The two values are set one after the other, so a concurrent notifyProgress may pair the
        // new percent with the previous step.
        this.percent.set(percent);
        this.step.set(step);
    }
}
