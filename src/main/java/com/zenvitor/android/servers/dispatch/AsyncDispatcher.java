/*
 * Applies updates to a ConversationState one at a time on a background thread. Producers call the
 * enqueue methods from any thread. Each call adds a typed entry to one of two concurrent queues
 * and asks scheduleDrain to submit the shared DrainTask. That task polls the entries, applies each
 * to the state and tells the outer listener when the queues run dry. The state reports back
 * through onDrained when its loaders finish, and the dispatching and draining flags decide whether
 * that signal is passed on at once or left to the running drain.
 */
package com.zenvitor.android.servers.dispatch;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.loaders.messages.LoadResult;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.state.IMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncDispatcher implements ConversationState.DrainListener {
    /**
     * Static, so drain tasks from every dispatcher instance run one after another on the same
     * worker thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private volatile ConversationState state;
    private DrainTask drainTask = new DrainTask();
    private volatile ConversationState.DrainListener drainListener;
    /**
     * True from the moment a drain is scheduled until DrainTask finishes. It stops a second task
     * from being submitted and stops onDrained from being passed on while a drain is pending.
     */
    private volatile boolean dispatching;
    /**
     * True only while DrainTask.run is executing on the executor thread.
     */
    private volatile boolean draining;
    /**
     * Holds ADD_ITEMS entries, which pollNext serves before anything in messageQueue.
     */
    private ConcurrentLinkedQueue<QueuedItem> itemQueue;
    private ConcurrentLinkedQueue<QueuedItem> messageQueue;

    public AsyncDispatcher(ConversationState conversationState, ConversationState.DrainListener listener) {
        drainListener = listener;
        state = conversationState;
        // Registers this dispatcher so that the state's onDone reaches onDrained here instead of
        // the caller's listener directly.
        state.setDrainListener(this);
        itemQueue = new ConcurrentLinkedQueue<QueuedItem>();
        messageQueue = new ConcurrentLinkedQueue<QueuedItem>();
    }

    public void enqueueItems(List<MessageItem> items) {
        itemQueue.add(new QueuedItem(QueuedItem.ADD_ITEMS, items));
        scheduleDrain();
    }

    /**
     * Update lists take the same path into state.addItems as enqueueItems, but they wait behind
     * every pending item list because they sit in messageQueue.
     */
    public void enqueueUpdates(List<MessageItem> items) {
        messageQueue.add(new QueuedItem(QueuedItem.ADD_UPDATES, items));
        scheduleDrain();
    }

    public void enqueueNewMessages(List<IMessage> messages) {
        messageQueue.add(new QueuedItem(QueuedItem.ADD_MESSAGES, messages));
        scheduleDrain();
    }

    public void enqueueMerges(Map<String, MessageItem> items) {
        messageQueue.add(new QueuedItem(QueuedItem.PUT_MESSAGES, items));
        scheduleDrain();
    }

    /**
     * Removals are applied through state.putMessages, which turns incoming entries into items and
     * merges them into existing items by their extra key.
     */
    public void enqueueRemovals(List<IMessage> messages) {
        messageQueue.add(new QueuedItem(QueuedItem.REMOVE_MESSAGES, messages));
        scheduleDrain();
    }

    public void enqueueLoaded(LoadResult loadResult) {
        messageQueue.add(new QueuedItem(QueuedItem.LOADED, loadResult));
        scheduleDrain();
    }

    private boolean isQueueEmpty() {
        return itemQueue.isEmpty() && messageQueue.isEmpty();
    }

    /**
     * Empties itemQueue completely before touching messageQueue; returns null when both queues are
     * empty.
     */
    private QueuedItem pollNext() {
        ConcurrentLinkedQueue<QueuedItem> queue = itemQueue.isEmpty() ? messageQueue : itemQueue;
        return queue.poll();
    }

    /**
     * Synchronized so that two producers cannot both see dispatching as false and submit two
     * tasks. If the queues are empty, the flag is cleared again and nothing is submitted.
     */
    private synchronized void scheduleDrain() {
        if (dispatching) return;
        dispatching = true;
        if (!isQueueEmpty())
            executor.execute(drainTask);
        else
            dispatching = false;
    }

    @Override
    public void onDrained() {
        // While a drain is scheduled or running, the signal is dropped, because DrainTask calls
        // notifyDrainListener itself once the queues are empty.
        if (dispatching) return;
        // Holding dispatching during the notification keeps scheduleDrain from submitting a task
        // in the middle of it. Anything enqueued meanwhile is scheduled afterwards.
        dispatching = true;
        notifyDrainListener();
        dispatching = false;
        if (!draining) scheduleDrain();
    }

    private void notifyDrainListener() {
        if (drainListener != null) {
            // Listener failures are logged and swallowed so that they cannot end a drain loop.
            try {
                drainListener.onDrained();
            }catch (Exception ex){
                AppLogger.logUntaggedError(ex);
            }
        }
    }

    /**
     * Returns false only when nothing was polled. If a state method throws, the error is logged,
     * the entry is discarded and true is still returned, so the loop keeps going.
     */
    private boolean dispatchNext() {
        QueuedItem item = pollNext();
        try {
            if (item == null) return false;
            switch (item.getType()) {
                case QueuedItem.ADD_ITEMS:
                    state.addItems((List<MessageItem>) item.getPayload());
                    break;
                case QueuedItem.ADD_MESSAGES:
                    state.addMessages((List<IMessage>) item.getPayload());
                    break;
                case QueuedItem.ADD_UPDATES:
                    state.addItems((List<MessageItem>) item.getPayload());
                    break;
                case QueuedItem.REMOVE_MESSAGES:
                    state.putMessages((List<IMessage>) item.getPayload());
                    break;
                case QueuedItem.PUT_MESSAGES:
                    state.mergeItems((Map<String, MessageItem>) item.getPayload());
                    break;
                case QueuedItem.LOADED:
                    state.onMessagesLoaded((LoadResult) item.getPayload());
                    break;
            }
        }catch (Exception ex){
            AppLogger.logUntaggedError(ex);
        }
        return true;
    }

    private class QueuedItem {
        static final int ADD_ITEMS = 0;
        static final int ADD_MESSAGES = 1;
        static final int ADD_UPDATES = 2;
        static final int REMOVE_MESSAGES = 3;
        static final int PUT_MESSAGES = 4;
        static final int LOADED = 5;
        private final int type;
        private final Object payload;

        public QueuedItem(int itemType, Object data) {
            type = itemType;
            payload = data;
        }

        public int getType() {
            return type;
        }

        public Object getPayload() {
            return payload;
        }
    }

    private class DrainTask implements Runnable {
        @Override
        public void run() {
            draining = true;
			try {
				// When a poll comes up empty, the listener is told once and the queues are checked
				// again, since more may have been enqueued meanwhile. The loop ends only if they
				// are still empty.
				for (; ; ) {
					if (!dispatchNext()) {
						notifyDrainListener();
						if (isQueueEmpty())
							break;
					}
				}
			} catch (Exception ex){
				AppLogger.logError("Executor runnable", ex);
			}
            draining = false;
            dispatching = false;
            // scheduleDrain refused entries added after the loop ended but before dispatching was
            // cleared, so they are picked up here.
            if (!isQueueEmpty()) scheduleDrain();
        }
    }
}
