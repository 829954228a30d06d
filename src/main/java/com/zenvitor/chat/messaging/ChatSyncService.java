/*
 * Drives the chat session and message sync against the API client: applyState either opens a
 * session through OpenSessionTask or, with a stored token, schedules the repeating PollTask with a
 * status entry. The token held in activeToken gates all of it. A successful open applies and
 * persists the token, releases pending items and held reports, refreshes the repository and starts
 * polling. Error codes from either task are routed to a retry, a re-poll, a reset or a database
 * report. Each task is created lazily once and then reused, and ThrottleState is updated as tasks
 * start, succeed or run out of retries.
 */
package com.zenvitor.chat.messaging;

import android.content.Context;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.chat.api_client.ApiClient;
import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.api_client.AuthInfo;
import com.zenvitor.chat.service.ChatDatabase;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.service.ChatSettings;
import com.zenvitor.chat.service.PendingItem;
import com.zenvitor.chat.service.summary.ChatSummarySource;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.state.IntHolder;
import com.zenvitor.chat.state.MessageData;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class ChatSyncService extends SyncHost {
    private CloseTask clearTask;
	private PollTask pollTask;
	private ApiClient apiClient;
	private OpenSessionTask messageTask;
	private CreateChatTask lookupTask;
	private ReportUserTask reportTask;
	private FetchMessagesTask batchTask;
    private final ThrottleState throttle;
	/**
	 * Null means no session and no open under way. The compare-and-set from null in applyState and
	 * scheduleRetry lets one caller through, and the placeholder it stores keeps later callers out
	 * until a token is applied or the field is cleared again.
	 */
	private AtomicReference<String> activeToken = new AtomicReference<String>(null);
	/**
	 * Serializes use of the single shared FetchMessagesTask, whose message list is set just before
	 * it runs.
	 */
	private final Object batchLock = new Object();

	public ChatSyncService(Context context, ChatService session){
		super(context, session);
		apiClient = session.getApiClient();
        throttle = new ThrottleState(getComponents());
	}

    /**
     * Hands the new token to every waiting item, removing each one as it goes; walking from the
     * last index means a removal never shifts an item not yet visited.
     */
    private void deliverToPending(String token) {
        if (pendingItems.size() > 0) {
            for (int i = pendingItems.size() - 1; i >= 0; --i) {
                PendingItem pi = pendingItems.remove(i);
                pi.onToken(token);
            }
        }
    }

    @Override
    public ThrottleState getThrottle(){
        return throttle;
    }

	@Override
	public void applyState(IntHolder pendingRequest) {
        // Proceeds only when no token is held and no open is under way; otherwise the call does
        // nothing.
        if (activeToken.compareAndSet(null, "")) {
			AuthInfo sup = getSession().getSettings().getSession();
			// A stored session from a different app version is not reused: a fresh session is
			// opened, and the pending request is carried over to it.
			if (sup.isAppVersionMismatch(My.Application.getAppVersion())) {
				OpenSessionTask task = getMessageTask();
				task.setPendingRequest(pendingRequest);
				getSession().getApiClient().schedule(task);
			} else {
				// Otherwise the stored token is reused directly and polling starts with a status
				// entry. Its mode comes from the request and is left unset when the request is
				// null; its language is the member's status text, or the profile default when that
				// text is null.
				activeToken.set(sup.getToken());
				EntryHolder comp = new EntryHolder();
                ChatStateEntry filter = new ChatStateEntry();
                if (pendingRequest != null) {
                    filter.setMode(pendingRequest.getValue());
                }

                try {
                    String status = getMember().getStatusText();
                    filter.setLanguage(status == null ? getSession().getProfile().getDefaultLanguage() : status);
                } catch (Exception e) {
                    // If reading the status text throws, the failure is logged and the profile's
                    // current language is used, so the entry always gets a language.
                    ApiLogger.logException(e);
                    filter.setLanguage(getSession().getProfile().getCurrentLanguage());
                }

                comp.setEntry(filter);
				schedulePoll(comp);
			}
		}
	}

    private void scheduleRetry() {
        // Reopens a session with a zero request, but only when no token is held; the
        // applyToken(null) that callers make first is what lets it through.
        if (activeToken.compareAndSet(null, "")) {
			OpenSessionTask task = getMessageTask();
			task.setPendingRequest(IntHolder.ZERO);
			apiClient.schedule(task);
		}
	}

    public String getServerUrl() {
        return getSession().getSettings().getServerUrl();
    }

    public ChatMember getMember() {
        return getSession().getMember();
    }

	@Override
	public void start() {
		// With a token held, submits the close task, whose callbacks clear the throttle and the
		// token on success and on error alike.
		if (!StringHelper.isEmpty(activeToken.get())) {
            CloseTask closeTask = getClearTask();
            apiClient.submit(closeTask);
		}
	}

    @Override
    public void resume() {
        reset();
    }

    @Override
    public void reset() {
        // Clearing the token first makes polls that are already queued fail their name check, and
        // lets the next applyState or scheduleRetry open a new session.
        activeToken.set(null);
        apiClient.cancel();
    }

    @Override
    public void stop() {
        // Dropping the token before applyState forces its compare-and-set to succeed, so the
        // session is set up again, reusing the stored token unless the app version changed.
        activeToken.set(null);
        applyState(IntHolder.ZERO);
    }

	private void schedulePoll(EntryHolder pending) {
		PollTask task = getPollTask();
		// The holder is kept on the shared task; null means a plain poll with no status entry.
		task.setPollResult(pending);
		apiClient.scheduleRepeating(task, 100L, getSession().getRequestTracker().getTimestamp());
	}

	@Override
	public String describeReport(ChatSummarySource subject) {
		return getReportTask().process(subject);
	}

	@Override
	public String resolveUser(MessageData msg) {
		return getLookupTask().process(msg);
	}
	
    /**
     * Blocks the caller until the executor has run the batch task. Any failure, including
     * interruption or a null result (unboxed inside the try), is logged and returned as false.
     */
    @Override
	public synchronized boolean submitMessages(List<ChatUpdate> chats) {
		synchronized (batchLock) {
			FetchMessagesTask task = getBatchTask();
			task.setMessages(chats);

			boolean result;
			try {
				result = (Boolean) getSession().getExecutor().submit((Callable) task).get();
			} catch (Exception e) {
				ApiLogger.logException(e);
				result = false;
			}

			return result;
		}
	}

	@Override
	public String getName() {
		return activeToken.get();
	}

    /**
     * Keeps the in-memory token and the persisted session in step. An empty token stores
     * AuthInfo.EMPTY; any other token is saved with the current app version, the value applyState
     * checks on its next run.
     */
    private synchronized void applyToken(String token) {
		activeToken.set(token);

		ChatSettings settings = getSession().getSettings();
		if (settings != null) {
			if (StringHelper.isEmpty(token))
				settings.setSession(AuthInfo.EMPTY);
			else
				settings.setSession(new AuthInfo().setToken(token).setAppVersion(My.Application.getAppVersion()));
		}
	}

    private void handleSyncError(int code) {
        switch (code) {
            case -5:
                applyToken(null);
                scheduleRetry();
            // Drops the token and reopens the session until the short timer runs out; once it has
            // run out, ThrottleState broadcasts the give-up state and no retry is made.
            default:
                applyToken(null);
                if (!getThrottle().shortTimerExpired()) {
                    scheduleRetry();
                }
                break;
            // Codes 3, 4 and 10 stop all syncing and are recorded in the database as sync errors.
            case 3:
                handleStatusCode(1, code);
                break;
            case 4:
                handleStatusCode(1, code);
                break;
            case 10:
                handleStatusCode(1, code);
                break;
        }

    }

    private void handleMessageError(int code) {
        switch (code) {
            // -6 keeps the session and polls again without a status entry.
            case -6:
                schedulePoll((EntryHolder)null);
                break;
            case -4:
                scheduleRetry();
            case -5:
                applyToken(null);
                scheduleRetry();
                break;
            // -3 cancels all scheduled work and drops the token, without reopening.
            case -3:
                reset();
                break;
            // Codes 4 and 10 stop all syncing and are recorded as poll errors.
            case 4:
                handleStatusCode(2, code);
                break;
            // 9 treats the session as lost: the token is dropped, and a reopen is tried while the
            // short timer still allows it.
            case 9:
                applyToken(null);
                if (!getThrottle().shortTimerExpired()) {
                    scheduleRetry();
                }
                break;
            case 10:
                handleStatusCode(2, code);
                break;
            // Any other code keeps polling until the long timer runs out; then the session is
            // dropped and reopened, and the long timer starts over.
            default:
                if (!getThrottle().longTimerExpired()) {
                    schedulePoll((EntryHolder)null);
                } else {
                    applyToken(null);
                    scheduleRetry();
                }
        }

    }

    private synchronized OpenSessionTask getMessageTask() {
		if (messageTask == null) {
			messageTask = new OpenSessionTask(this) {
				@Override
				protected void onSuccess(Object result) {
					onSessionOpened((String) result);
				}

                @Override
                protected void onStart() {
                    super.onStart();
                    getThrottle().markStarted();
                }

				// The token is applied before anything else because the poll scheduled at the end
				// checks it through getName and would otherwise fail with an auth error.
				protected void onSessionOpened(String token) {
					super.onSuccess(token);
					applyToken(token);
                    deliverToPending(token);
                    // Clears the start time recorded in onStart and, if no earlier call has done
                    // so since the last markStarted, broadcasts selection 1.
                    getThrottle().markFailed();
					getReportTask().flushPending(token);
                    getSession().getRepository().refresh();
					schedulePoll(null);
				}

				@Override
				protected void onError(ApiException apiError) {
					super.onError(apiError);
					// A non-empty error text names a chat, which is removed before the code is
					// handled.
					if (apiError != null) {
                        if (!StringHelper.isEmpty(apiError.getText())) {
			    		    getSession().removeChat(apiError.getText());
						}
                        handleSyncError(apiError.getCode());
					}
				}
			};
		}

		return messageTask;
	}

    private synchronized PollTask getPollTask() {
		if (pollTask == null) {
			pollTask = new PollTask(this) {
				@Override
				protected void onSuccess(Void result) {
                    onPollSuccess(result);
				}

                @Override
                protected void onStart() {
                    super.onStart();
                    EntryHolder pollResult = getPollResult();
                    // Only a poll carrying a status entry, as set by applyState, counts as a start
                    // for ThrottleState; plain repeat polls leave it alone.
                    if (pollResult != null && pollResult.getEntry() != null) {
                        getThrottle().markStarted();
                    }
                }

                protected void onPollSuccess(Void result) {
                    super.onSuccess(result);
                    getThrottle().markFailed();
					// Clearing the holder after a success makes later runs of the shared task
					// plain polls.
					pollTask.setPollResult(null);
				}

				@Override
				protected void onError(ApiException apiError) {
					super.onError(apiError);
					if (apiError != null) {
                        handleMessageError(apiError.getCode());
					}
				}
			};
		}

		return pollTask;
	}

    private synchronized ReportUserTask getReportTask() {
		if (reportTask == null) {
			reportTask = new ReportUserTask(this);
		}

		return reportTask;
	}

	private synchronized CloseTask getClearTask() {
		if (clearTask == null) {
            clearTask = new CloseTask(this) {
                @Override
                protected void onSuccess(Void result) {
                    super.onSuccess(result);
                    getThrottle().reset();
                    applyToken(null);
                }

                @Override
                protected void onError(ApiException apiError) {
                    super.onError(apiError);
                    getThrottle().reset();
                    applyToken(null);
                }
            };
		}

		return clearTask;
	}

    private synchronized CreateChatTask getLookupTask() {
		if (lookupTask == null) {
			lookupTask = new CreateChatTask(this);
		}

		return lookupTask;
	}
	
	private synchronized FetchMessagesTask getBatchTask() {
		if (batchTask == null) {
			batchTask = new FetchMessagesTask(this);
		}

		return batchTask;
	}

    private ChatDatabase getDatabase() {
        return getSession().getDatabase();
    }

    /**
     * Stops all work and marks a start, so the long timer and the failure count begin fresh, then
     * records the code: type 1 as a sync error, type 2 as a poll error, and any other type not at
     * all.
     */
    private void handleStatusCode(int type, int errCode) {
        reset();
        getThrottle().markStarted();
        if (type == 1) {
            getDatabase().reportSyncError(errCode);
        } else if (type == 2) {
            getDatabase().reportPollError(errCode);
        }

    }
}
