/*
 * Sends a close request carrying the current session token and the forced flag, logging any
 * failure instead of rethrowing it. The flag is cleared in finally, so a run is forced only when
 * setForced(true) was called just before it.
 */
package com.zenvitor.android.servers.session.connection;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.TokenRequest;

import java.util.concurrent.atomic.AtomicBoolean;

class CloseCommand extends SessionCommand<SessionManager, Void, Void> {

	private AtomicBoolean forced = new AtomicBoolean(false);
	
	CloseCommand(SessionManager session) {
		super("close", session);
	}
	
	public void setForced(boolean forced) {
		this.forced.set(forced);
	}

	@Override
	protected Void request(Void i) {
		try {
			String sessionToken = getSession().getToken();
			// With no token nothing is sent, yet the finally block still clears forced.
			if (StringHelper.isEmpty(sessionToken))
				return null;
			
			TokenRequest postBuilder = new TokenRequest(getProfile().getLanguageTools(), forced.get());
			postBuilder.setToken(sessionToken);
			postBuilder.execute();
		}
		catch(Exception e) {
			AppLogger.logUntaggedError(e);
		}
		finally {
			forced.set(false);
		}

		return null;
	}
}
