/*
 * Opens a session. It builds one device-info request from the profile, the device and the stored
 * chat credentials, executes it, and turns failures into ApiException, using a maintenance
 * exception when the response carries a rule. On success it runs follow-up steps in a fixed order:
 * endpoint options, cache revisions, messages, command queue, service links, then profile version.
 * Several of these steps catch and log their own errors rather than failing the open. The returned
 * SessionResult carries the new session id, the meta marker and the version info for
 * SessionManager to store.
 */
package com.zenvitor.android.servers.session.connection;

import android.os.Build;
import android.os.Process;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.rest.IMaintenanceRule;
import com.zenvitor.android.entities.notification.IChatEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LinkVariables;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.UuidHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.help_classes.config.ServerConfig;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.help_classes.loading.RefreshMode;
import com.zenvitor.android.rest.request.DeviceInfoRequest;
import com.zenvitor.android.rest.request.RevisionRequest;
import com.zenvitor.android.rest.response.ConfigResponse;
import com.zenvitor.android.rest.response.EndpointResponse;
import com.zenvitor.android.servers.api_client.ApiException;
import com.zenvitor.android.servers.chat.ProfileVersion;
import com.zenvitor.android.servers.session.PushTokenManager;
import com.zenvitor.android.servers.web.chat.MessageQuery;
import com.zenvitor.chat.api_client.AuthInfo;

import java.util.List;

/**
 * The unqualified SessionManager inside this class is the imported profile-level class; the type
 * parameter names the connection-level SessionManager in full to avoid the clash.
 */
class OpenCommand extends SessionCommand<com.zenvitor.android.servers.session.connection.SessionManager, SessionResult, Void> {
	
	OpenCommand(com.zenvitor.android.servers.session.connection.SessionManager session) {
		super("open", session);
	}

	@Override
	protected SessionResult request(Void v) throws ApiException {
		boolean modelEmpty = true;		
		// Lowers the executing thread to background priority, and the change stays on that thread
		// after the request.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		ProfileContext profile = getProfile();
		ChatSettings chatSettings = profile.getLocation();
		
		DeviceInfoRequest postBuilder = new DeviceInfoRequest(profile.getLanguageTools());
		ProfileDetails profileDetails = profile.getDetails();
		
		postBuilder.setUserId(profileDetails.getUserId());
		postBuilder.setAccessToken(chatSettings.getAuthState().getUrl());
		postBuilder.setDeviceId(My.Device.getDeviceId());
		postBuilder.setOsType(1);
		postBuilder.setDeviceType(My.Device.getInfo().type);
		postBuilder.setOsVersion(Build.VERSION.RELEASE);
		postBuilder.setScreenFactor(ProfileVersion.getVersion().intValue());
		postBuilder.setOrigin("");
		postBuilder.setAppVersion(ProgramHelper.getAppVersion());
		postBuilder.setMail(profileDetails.getMail());
		postBuilder.setProtocol("1.16");
		postBuilder.setAppLanguage(profile.getDispatcher().getLanguage());
		postBuilder.setTimeZone(SessionManager.getCode());
		postBuilder.setRevision(9);
		postBuilder.setHpDeviceId(UuidHelper.getUuid());
		postBuilder.setServiceCode(ProgramController.getBuildCode());
		postBuilder.setLastCommand(chatSettings.getLastCommand());
		
		// applyChatCredentials must run before execute: it returns the meta marker the request was
		// sent with, which is compared later with the server's marker.
		applyCurrentSession(postBuilder);
		String prevMetaMarker = applyChatCredentials(postBuilder);
		
		ConfigResponse result = null;
		try {			
			result = postBuilder.execute();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			throw ApiException.createUnknown();
		}
		// A non-null response with no body, no error and no success is treated like a missing
		// response.
		if (result == null || (!result.hasBody() && !result.withError() && !result.isSuccessful())) {
			throw ApiException.createUnknown();
		}
		
		if (result.withError()) {
			IMaintenanceRule maintenanceRule = result.getMaintenance();
			if (maintenanceRule != null)
				throw ApiException.createMaintenance(maintenanceRule);
			else
				throw ApiException.createUnknown();
		}
		
		int errorCode = result.getErrorCode();
		// A nonzero server code becomes an ApiException carrying the body, server time and session
		// data; SessionManager.handleApiError reads the session data for code 40.
		if (errorCode != 0)
			throw ApiException.createWithCode(errorCode).withMessage(result.bodyAsString()).withTime(result.getTime()).withSession(result.getEcfg());
		else {
			profile.getPlatform().refresh();
			ProgramHelper.getProgramController().setMuted(false);
		}
		
		syncVersion(result);
		applyConnectionFlags(result);
		// True when the server's marker differs from the one sent. For example, sent "" because of
		// stale credentials and received "abc" gives true, which is passed to setArchived for the
		// delivered messages; matching markers give false.
		modelEmpty = prevMetaMarker.equals(result.getMm()) ? false : true;
		storeMessages(result, modelEmpty);
		syncChannels(result);
		applyServerSettings(result);
		refreshProfileVersion();
		
		// The session id comes from the response token and the token from its meta marker;
		// SessionManager.applySession stores both as chat credentials.
		return new SessionResult()
			.setSessionId(result.getToken())
			.setToken(result.getMm())
			.setVersionInfo(result.getVerInfo()); 
	}
	
	private void applyCurrentSession(DeviceInfoRequest postBuilder) {
		String token = PushTokenManager.getInstance().getToken();
		if (token != null)
			postBuilder.setPlatform(token);
	}
	
	/**
	 * Stored credentials are reused only when they were saved under the current app version.
	 * Otherwise no token or model is sent and "" is returned, so any non-empty server marker makes
	 * modelEmpty true.
	 */
	private String applyChatCredentials(DeviceInfoRequest postBuilder) {
		String prevMetaMarker = "";
		
		ChatSettings chatSettings = getProfile().getLocation();
		AuthInfo authInfo = chatSettings.getSessionToken();
		
		if (!authInfo.isAppVersionMismatch(My.Application.getVersion())) {
			postBuilder.setToken(authInfo.getToken());
			prevMetaMarker = authInfo.getMetaMarker();
			postBuilder.setModel(prevMetaMarker);
		}
		
		return prevMetaMarker;
	}
	
	/**
	 * A server revision of -1 skips the check. Otherwise options are fetched only when the server
	 * revision exceeds the local one: server 7 against local 5 fetches and applies them, while 5
	 * against 5 does nothing. Failures are logged and the open continues.
	 */
	private void syncVersion(ConfigResponse result) {
		int endPointRevision = result.getRevEndpoint();
		
		if (endPointRevision != -1) {			
			ProfileContext profile = getProfile();			
			int revision = profile.getOption().getRevision();

			if (endPointRevision > revision) {
				try {
					RevisionRequest builder = new RevisionRequest(profile.getLanguageTools(), revision);
					EndpointResponse endpointResult = builder.execute();
					if (endpointResult != null && endpointResult.isSuccessful()) {
						ServerConfig endPointData = endpointResult.getEndpointData();					
						if (endPointData != null) 
							profile.applyOption(endPointData);
					}
				} catch(Exception e)
				{
					AppLogger.logUntaggedError(e);
				}
			}
		}
	}
	
	private void applyConnectionFlags(ConfigResponse container) {
		// cache refresh flags: 4 when the interests revision changed, 3 when the category revision changed
		int localFlags = 0;
		if (AppConfig.instance.getCdnRevInt() != container.getCdnInterests())
			localFlags |= 4;
		
		// The old category revision must be read before setCdnRevisions overwrites it, and the
		// interests comparison above also runs before the update. Both changed gives flags 4|3 =
		// 7, only interests gives 4, only category gives 3.
		int oldCdnCatRev = AppConfig.instance.getCdnRevCat();
		AppConfig.instance.setCdnRevisions(container.getCdnRevCat(), container.getCdnRevPhr(),
				container.getCdnRevPhrF(), container.getCdnInterests());
		
		if (oldCdnCatRev != container.getCdnRevCat())
			localFlags |= 3;
		
		if (localFlags > 0) {
			try {
				getProfile().getCacheHelper().loadPartsFrom(localFlags, MultiListCallback.defaultInstance, RefreshMode.FORCE_REMOTE);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
	}
	
	/**
	 * hasHistory is the modelEmpty value from request, and entries are always marked synced.
	 */
	private void storeMessages(ConfigResponse result, boolean hasHistory) {
		List<IChatEntry> messages = result.getPieces();
		
		try {
			getProfile().getIoHelper().getChatNotifier().applyUpdates(
					new MessageQuery().setMessages(messages).setSynced(true).setArchived(hasHistory));
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	private void syncChannels(ConfigResponse result) {
		final ProfileContext profile = getProfile();
		List chats = result.getCommands(); 
		// With a non-empty command list, profile details are saved in the callback given to the
		// queue. With an empty or null list, the entity cache syncs its pending entries and details
		// are saved at once.
		if (chats != null && chats.size() > 0)
		{
			profile.getIoHelper().getCommandQueue().submitAsync(chats, true, new Runnable() {
				
				@Override
				public void run() {
					ProfileVersion.upgrade(profile.getDetails());
				}
			});
		}
		else 
		{		    
			profile.getEntityCache().syncPending();
			ProfileVersion.upgrade(profile.getDetails());
		}
	}

	/**
	 * A profile update is sent only when the stored version code differs from
	 * SessionManager.getCode(). Errors are logged.
	 */
	private void refreshProfileVersion() {
		try {
			ProfileDetails details = getProfile().getDetails();
			int versionCode = SessionManager.getCode();
			if (details.getVersionCode() != versionCode) {
				// wrapItem may return null, in which case nothing is sent.
				ProfileUpdate profileUpdate = SessionManager.wrapItem(details);
				if (profileUpdate != null) {
					profileUpdate.setVersionCode(versionCode);
					SessionManager.sendItem(profileUpdate);  
				}
			}
			
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
	/**
	 * Passes the response's last marker and the base storage URL to the service hub, but only if
	 * the controller has one.
	 */
	private void applyServerSettings(ConfigResponse result) {
		try {
			LinkVariables serviceHub = ProgramHelper.getProgramController().getServiceHub();
			if (serviceHub != null) 
				serviceHub.update(result.getLastMarker(), getProfile().getOption().getStorageUrls(true).getBaseUrl());
		} catch(Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
}
