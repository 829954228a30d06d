package com.zenvitor.android.entities.profile;

import android.content.Intent;
import android.text.TextUtils;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.help_classes.config.ServerConfig;
import com.zenvitor.android.intents.SplashIntent;
import com.zenvitor.android.rest.request.UserIdRequest;
import com.zenvitor.android.rest.response.SignInResponse;
import com.zenvitor.android.rest.response.UserProfileResponse;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.SessionService;

import java.util.HashMap;
import java.util.Map;

/**
 * The session service's accounts: one container per logged-in user id, built at login or restored
 * from the stored profile, and dropped at logout.
 */
public class MessageInfoEntity {
	private final Map<String, ProfileAdapter> containers = new HashMap<String, ProfileAdapter>();
	private final Object commits = new Object();

	/**
	 * Only looks up an account already open; never restores one.
	 */
	public synchronized ProfileContainer findContainer(String login) {
		return login == null ? null : containers.get(login);
	}

	/**
	 * Restores the account from its stored profile when it is not open yet. Null when there is no
	 * stored profile for the id.
	 */
	public synchronized ProfileContainer getContainer(String login) {
		if (TextUtils.isEmpty(login))
			return null;
		ProfileAdapter container = containers.get(login);
		if (container == null) {
			ProfileContextImpl context = new ProfileContextImpl(login, ProfileUtils.createSessionConfig(login));
			if (context.loadCurrentTravel() != null) {
				container = new ProfileAdapter(context);
				containers.put(login, container);
			}
		}
		return container;
	}

	/**
	 * Opens the account of a successful login: the session settings keep the authorization, admin
	 * mode and endpoint, the profile is saved, and the user id is stored as the current account.
	 */
	public ProfileContainer createContainer(SignInResponse response) {
		ProfileDetails details = response.getUserProfile();
		if (details == null || TextUtils.isEmpty(details.getUserId()))
			return null;
		String login = details.getUserId();

		ChatSettings config = ProfileUtils.createSessionConfig(login);
		config.setAuthToken(response.getAuthorization());
		config.setAdminMode(response.getAdminMode());
		config.setRegistration(details);
		ServerConfig endpoint = response.getEndpointData();
		if (endpoint != null)
			config.setEnvironment(endpoint.toString());

		ProfileContextImpl context = new ProfileContextImpl(login, config);
		if (context.updateTravel(details) == null)
			return null;

		ProfileAdapter container = SessionManager.beginLogin(context);
		synchronized (this) {
			containers.put(login, container);
		}
		AppConfig.instance.setUserId(login);
		AppConfig.instance.setLastUserId(login);
		context.startServices();
		return container;
	}

	/**
	 * Saves the changed profile at once, then sends the change set to the server and saves the
	 * profile the server returns.
	 */
	public void applyUpdate(final ProfileUpdate update) {
		final ProfileContextImpl context = findContext(update);
		if (context == null)
			return;
		context.updateTravel(update);
		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
				commit(context, update);
			}
		});
	}

	/**
	 * Sends the change set to the server and saves the profile the server returns. True when it
	 * was stored. One commit at a time: a reply saved after a later commit's would bring back the
	 * fields that commit changed.
	 */
	private boolean commit(ProfileContextImpl context, ProfileUpdate update) {
		synchronized (commits) {
			try {
				UserProfileResponse response = (UserProfileResponse) new UserIdRequest(context.getLanguageTools(), context.getId(),
						update.toJsonObject()).execute();
				if (response != null && response.isSuccessful() && response.getUserProfile() != null) {
					ProfileDetails server = ProfileFactory.proxyFromJson(response.getUserProfile());
					return server != null && context.updateTravel(server) != null;
				}
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
			return false;
		}
	}

	/**
	 * Saves a profile the server already holds, such as one fetched with a revision. True when it
	 * was stored.
	 */
	public boolean isActive(ProfileUpdate update) {
		ProfileContextImpl context = findContext(update);
		return context != null && context.updateTravel(update) != null;
	}

	/**
	 * Saves a change on the server and keeps the profile it returns; the caller waits for it.
	 * True when it was stored.
	 */
	public boolean isValid(ProfileUpdate update) {
		ProfileContextImpl context = findContext(update);
		return context != null && commit(context, update);
	}

	public synchronized void clear() {
		containers.clear();
	}

	/**
	 * Closes the account the bundle names. When a screen was showing, the splash screen is started
	 * again with the bundle's message, which it hands on to the login screen.
	 */
	public void handleLogin(SessionService service, ResponseBundle bundle, boolean startActivityProgress) {
		String login = bundle.getUser();
		ProfileAdapter container;
		synchronized (this) {
			container = login == null ? null : containers.remove(login);
		}
		if (container != null) {
			try {
				// The device and chat sessions are closed (which ends the poll) before the services stop.
				container.getContextImpl().suspendServices();
				container.getContextImpl().stopServices();
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}

		if (startActivityProgress) {
			SplashIntent splash = new SplashIntent(service);
			splash.setWhat(bundle.getWhat());
			splash.setTitle(bundle.getTitle());
			splash.setErrorResponse(bundle.getErrorResponse());
			Intent intent = splash.getIntent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			service.startActivity(intent);
		}
	}

	private synchronized ProfileContextImpl findContext(ProfileUpdate update) {
		if (update == null)
			return null;
		ProfileAdapter container = containers.get(update.getUserId());
		return container == null ? null : container.getContextImpl();
	}
}
