/*
 * Runs one poll round on the open session. It refuses to run without a token or when the file
 * cache's send state forbids it. It then sends the meta marker plus whatever was queued since the
 * last round: the pending token (in the app-language field), a changed push token, pending chat
 * pieces, ids of changed chats and pending commands. When the round fails, drained commands and
 * the one-shot values are put back for the next round. Returned messages and commands are applied,
 * and a SessionResult is returned only when the server's marker changed.
 */
package com.zenvitor.android.servers.session.connection;

import android.os.Process;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.rest.IMaintenanceRule;
import com.zenvitor.android.common.servers.session.JCommand;
import com.zenvitor.android.entities.notification.ChatEntry;
import com.zenvitor.android.entities.notification.IChatEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.SessionSyncRequest;
import com.zenvitor.android.rest.response.MainPostResponse;
import com.zenvitor.android.servers.api_client.ApiException;
import com.zenvitor.android.servers.session.PushTokenManager;
import com.zenvitor.android.servers.web.chat.ChatNotifier;
import com.zenvitor.android.servers.web.chat.CommandQueue;
import com.zenvitor.android.servers.web.chat.MessageQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

class PollCommand extends SessionCommand<SessionManager, SessionResult, Void> {

	/**
	 * Set through SessionManager.updateToken; it is sent once on the next round and cleared, or
	 * restored if that round fails.
	 */
	private final AtomicReference<String> pendingToken = new AtomicReference<String>("");
	/**
	 * The push token last attached to a request, which lets applyCurrentSession skip resending an
	 * unchanged one.
	 */
	private String lastSession;
	/**
	 * The value taken from pendingToken in the current round, kept so restoreUnsent can put it
	 * back.
	 */
	private String sentPendingToken = "";
	/**
	 * The meta marker from the stored chat credentials; it keeps the previous round's value when
	 * the profile has no chat settings.
	 */
	private String token;

	PollCommand(SessionManager session) {
		super("poll", session);
	}

	@Override
	protected SessionResult request(Void v) throws ApiException {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		String sessionToken = getSession().getToken();
		if (StringHelper.isEmpty(sessionToken))
			throw ApiException.createServerError();
		
		ProfileContext profile = getProfile();
		if (!profile.getFileCache().getSendStamp().isAlive())
			throw ApiException.createUnauthorized();
		else if (profile.getFileCache().getSendCounter().compareAndSet(1, 0))
			throw ApiException.createAccessDenied();

		if (profile.getLocation()!=null)
			token = profile.getLocation().getSessionToken().getMetaMarker();

		SessionSyncRequest postBuilder = new SessionSyncRequest(profile.getLanguageTools());
		postBuilder.setToken(sessionToken);
		postBuilder.setMessageMode(token);
		postBuilder.setOperatingSystem("");
		postBuilder.setOs(1);
		
		// Captured before applyCurrentSession may overwrite lastSession, so a failed round can
		// roll it back and the push token is resent next time.
		String previousSession = lastSession;
		applyPendingToken(postBuilder);
		applyCurrentSession(postBuilder);
		List<Integer> obsolete = applyChannelIds(postBuilder);
		List<JCommand> commands = this.applyPendingCommands(postBuilder);
		
		MainPostResponse result = null;
		try {			
			result = postBuilder.execute();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			restoreUnsent(commands, previousSession);
			throw ApiException.createUnknown();
		}
		if (result == null) {
			restoreUnsent(commands, previousSession);
			throw ApiException.createUnknown();
		}
		else if (result.withError()) {
			IMaintenanceRule maintenanceRule = result.getMaintenance();
			if (maintenanceRule != null) {
				restoreUnsent(commands, previousSession);
				throw ApiException.createMaintenance(maintenanceRule);
			}	
		}
		
		int errorCode = result.getErrorCode();
		if (errorCode != 0) {
			restoreUnsent(commands, previousSession);
			throw ApiException.createWithCode(errorCode).withTime(result.getTime());
		}
		
		applyMessages(result, obsolete);
		applyNotifications(result);				
		
		// With a stored marker of "a", a response of "a" or an empty one returns null, so
		// SessionManager keeps its credentials; a response of "b" returns a result that stores
		// "b".
		return token == null || StringHelper.isEmpty(result.getMm()) || token.equals(result.getMm()) ? 
				null : new SessionResult().setSessionId(sessionToken).setToken(result.getMm()); 
	}
	
	private void applyCurrentSession(SessionSyncRequest postBuilder) {
		String token = PushTokenManager.getInstance().getToken();
		// The push token is attached only when it differs from the one last accepted by the
		// server.
		if (token != null && !token.equals(lastSession)) {
			lastSession = token;
			postBuilder.setPlatform(token);
		}
	}
	
	private void applyPendingToken(SessionSyncRequest postBuilder) {
		String new_pendingToken = pendingToken.get();
		sentPendingToken = new_pendingToken;
		
		if (!StringHelper.isEmpty(new_pendingToken)) {
			postBuilder.setAppLanguage(new_pendingToken);
			// compareAndSet clears only the value just read, so a token set meanwhile by
			// setPendingToken survives for the next round.
			pendingToken.compareAndSet(new_pendingToken, "");
		}
	}	
	
	private List<JCommand> applyPendingCommands(SessionSyncRequest postBuilder) {
		List<JCommand> commands = getCommandQueue().drainPending();
		postBuilder.setCommands(commands);
		
		return commands;
	}	
	
	/**
	 * Returns the ids of changed chats, or an empty list when there are none, so applyMessages can
	 * delete them if the response has no messages.
	 */
	private List<Integer> applyChannelIds(SessionSyncRequest postBuilder) {
		postBuilder.setPieces(getChannelStore().drainPending());
		List<ChatEntry> chats = getChannelStore().drainChangedChats();
		List<Integer> ids = new ArrayList<Integer>(0);
		if (chats != null && chats.size() > 0) {
			ids = new ArrayList<Integer>(chats.size());
			for(IChatEntry chat : chats)
				ids.add(chat.getId());
			postBuilder.setObsolete(ids);
		}
		
		return ids;
	}
	
	private CommandQueue getCommandQueue() {
		return getProfile().getIoHelper().getCommandQueue();
	}

	/**
	 * The pending token is restored only if no newer one arrived in the meantime.
	 */
	private void restoreUnsent(List<JCommand> commands, String previousSession) {
		getCommandQueue().enqueue(commands);
		lastSession = previousSession;
		if (!StringHelper.isEmpty(sentPendingToken))
			pendingToken.compareAndSet("", sentPendingToken);
	}

	private ChatNotifier getChannelStore() {
        return getProfile().getIoHelper().getChatNotifier();
    }	
	
	/**
	 * A non-empty message list is applied, an empty but non-null list deletes the chats reported
	 * as changed, and a null list changes nothing.
	 */
	private void applyMessages(MainPostResponse result, List<Integer> obsolete) {
		List<IChatEntry> messages = result.getPieces();
		if (messages != null) {
			if (messages.size() > 0)
				getChannelStore().applyUpdates(new MessageQuery().setMessages(messages));
			else if (obsolete.size() > 0)
				getChannelStore().deleteByIds(obsolete);
		}
	}
	
	private void applyNotifications(MainPostResponse result) {
		List<JCommand> commands = result.getCommands(); 
		if (commands != null && commands.size() > 0)
			getCommandQueue().submitAsync(commands, false, null);
	}
	
	void setPendingToken(String newToken) {
		if (!newToken.equals(pendingToken.get()))
			pendingToken.set(newToken);
	}


}
