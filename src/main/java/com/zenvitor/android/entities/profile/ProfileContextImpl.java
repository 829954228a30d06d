/*
 * Owns the service objects of one user and hands them out through ProfileContext getters.
 * loadCurrentTravel reads the stored profile and updateTravel saves a new one. Both first build
 * the primary services with initServices, then read the profile back through ProfileComponents,
 * report it to LocalyticsHelper and start the secondary services. applyOption swaps the
 * ServerConfig kept in an AtomicReference, and it restarts the session or stops the chat client
 * when their base URLs change. stopServices tears the services down step by step, clears the
 * connections and marks the context as shut down.
 */
package com.zenvitor.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.cache.DynamicDataCache;
import com.zenvitor.android.controller.HandlerSink;
import com.zenvitor.android.controller.LocaleManager;
import com.zenvitor.android.controller.ManagerSource;
import com.zenvitor.android.controller.ProfileController;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.controller.ServerController;
import com.zenvitor.android.controller.ServerUrlBuilder;
import com.zenvitor.android.controller.ServiceProvider;
import com.zenvitor.android.controller.WebServerProvider;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.entities.entries.EntryManager;
import com.zenvitor.android.entities.vocabcache.VocabCacheSet;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.AvatarManager;
import com.zenvitor.android.help_classes.MomentsConfigCache;
import com.zenvitor.android.help_classes.ProfileSyncManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.help_classes.config.ServerConfig;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.help_classes.connection.ConnectionTimers;
import com.zenvitor.android.module.moments.MomentsModule;
import com.zenvitor.android.module.moments.counters.MomentChangeNotifier;
import com.zenvitor.android.phrasesync.PhraseSyncRegistry;
import com.zenvitor.android.servers.ResponseCacheManager;
import com.zenvitor.android.servers.central.ProductListListener;
import com.zenvitor.android.servers.central.ProductListManager;
import com.zenvitor.android.servers.central.files.RemoteFileManager;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.chat.ChatNotifier;
import com.zenvitor.android.servers.chat.sync.ChatSyncManager;
import com.zenvitor.android.servers.session.PushTokenManager;
import com.zenvitor.android.servers.session.connection.SessionBase;
import com.zenvitor.android.servers.session.connection.SessionManager;
import com.zenvitor.android.servers.web.PhrasebookLoader;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.services.LocalyticsHelper;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.data.store.UserStore;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.chat.messaging.SyncHost;
import com.zenvitor.chat.state.IntArrays;
import com.zenvitor.chat.state.IntHolder;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import vc908.stickerfactory.StickersManager;

/**
 * Per-user context. Services are built in two stages: initServices creates the primary ones, and
 * initSecondaryServices runs once the first profile loads or saves; later saves keep them. Getters for fields not built yet
 * return null.
 */
public class ProfileContextImpl implements ProfileContext {

	private ProfileComponents sessionHandler;
	private LocalProfileSource statusHolder;
	private EntryManager contacts;
	private ProfileStorage ownerStore;
	private com.zenvitor.android.entities.chat.ChatEnvironment chatRepository;
	private com.zenvitor.android.phrasesync.PhraseSyncRegistry mediaLoader;
	private com.zenvitor.android.servers.web.PhrasebookLoader webServer;
	private com.zenvitor.android.servers.central.files.RemoteFileManager centralSession;
	private com.zenvitor.android.help_classes.connection.ConnectionTimers fileStore;
	private ChatSyncManager serverLink;

	public Profile getTravel() {
		return currentTravel;
	}

	private final String userId;
	private final ChatSettings sessionConfig;
	/**
	 * Parsed from the settings' environment in initServices and replaced by applyOption; getOption
	 * reads it.
	 */
	private AtomicReference<ServerConfig> currentSession = new AtomicReference<ServerConfig>();
	private com.zenvitor.android.servers.session.connection.SessionBase sessionManager;
	private com.zenvitor.android.controller.WebServerProvider eventModule;
	private com.zenvitor.android.controller.ProfileController photoModule;
	private com.zenvitor.android.controller.ServiceProvider fileModule;
	private com.zenvitor.android.controller.ServerUrlBuilder notifier;
	private com.zenvitor.android.help_classes.ProfileSyncManager userInfo;
	private com.zenvitor.android.controller.LocaleManager statusModule;
	private com.zenvitor.android.servers.central.ProductListManager centralLink;
	private com.zenvitor.android.servers.chat.ChatNotifier syncService;
	private Profile currentTravel;
	/**
	 * Starts false and turns true only at the end of stopServices; isOnline returns it.
	 */
	private AtomicBoolean shutdown = new AtomicBoolean(false);
	private ProfileServices travelData;
	private ProfileBroadcaster settingsState;
	private com.zenvitor.android.cache.DynamicDataCache localeSettings;
	private com.zenvitor.android.module.moments.MomentsModule momentsManager;
	private com.zenvitor.android.help_classes.MomentsConfigCache appCounters;
	private com.zenvitor.android.module.moments.counters.MomentChangeNotifier momentsSync;
	private com.zenvitor.android.entities.vocabcache.VocabCacheSet contactsSync;
	private com.zenvitor.android.help_classes.loading.ListManager notificationStore;
	private com.zenvitor.android.help_classes.AvatarManager appSettings;
	private com.zenvitor.android.controller.HandlerSink dialogState;

	/**
	 * Stores only the id, the settings and the main handler, so getId, getLocation and
	 * getPreferences work at once. Every service field stays null until initServices runs.
	 */
	ProfileContextImpl(String id, ChatSettings config) {
		userId = id;
		sessionConfig = config;
		dialogState = new com.zenvitor.android.controller.MainHandler();
	}

	@Override
	public ProfileSource getLanguageTools() {
		return getPhotoModule();
	}

	@Override
	public ManagerSource getRegionTools() {
		return getFileModule();
	}

	@Override
	public DbFactoryProvider getAudioClient() {
		return getStatusHolder();
	}

	@Override
	public String getId() {
		return userId;
	}

	@Override
	public ProfileDetails getDetails() {
		return currentTravel;
	}

	public Profile loadCurrentTravel() {
		try {
			// A failure while building the primary services ends the load with null, and no
			// profile is read.
			if (!initServices())
				return null;
			currentTravel = sessionHandler.getSettings().getProfile(userId);
			// The key matches the one updateTravel writes for the same nickname; a missing or
			// empty stored value leaves the profile's private data as loaded.
			String privateTravel = UiHelper.loadString(ProgramHelper.getProgramController(), "privateTravel" + currentTravel.getNickname());
			if (!TextUtils.isEmpty(privateTravel))
				currentTravel.setPrivateTravel(privateTravel);

			if (currentTravel != null) {
				LocalyticsHelper.setCustomerProfile(currentTravel);
				// Secondary services start only when a profile was found.
				initSecondaryServices();
			}
			return currentTravel;
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		return null;
	}

	/**
	 * Saves newTravel and makes the stored result current. If a profile was already current, the
	 * primary services are reused and the secondary ones are not started again. Any exception is
	 * logged and null is returned.
	 */
	Profile updateTravel(ProfileDetails newTravel) {
		try {
			boolean open = currentTravel != null;
			if (!open && !initServices())
				return null;
			// The previous profile is looked up by the new profile's nickname, which is its user id.
			Profile oldTravel = sessionHandler.getSettings().getProfile(newTravel.getNickname());
			// Written under the same key that loadCurrentTravel reads, so a later load restores
			// the private data for this nickname.
			UiHelper.saveString(ProgramHelper.getProgramController(), "privateTravel" + newTravel.getNickname(), newTravel.getPrivateTravelJson());
			// When a stored profile with another profile id exists, its connections and storage
			// folder are removed before the new profile is written.
			removeOutdatedTravel(newTravel, oldTravel);
			currentTravel = sessionHandler.getSettings().getProfileFor(newTravel);
			if (currentTravel != null) {
				LocalyticsHelper.setCustomerProfile(currentTravel);
				if (!open)
					initSecondaryServices();
				// The cache is trimmed on every successful save, not only the first.
				StoragePaths.trimCache(this, true);
			}
			return currentTravel;
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		return null;
	}

	/**
	 * Builds the primary services in a fixed order: statusHolder must exist before
	 * ProfileComponents receives it, and ownerStore must exist before ServerUrlBuilder receives
	 * it. An exception stops the sequence, leaves the fields built so far in place and returns
	 * false.
	 */
	private boolean initServices() {
		try {
			// applyOption stores option.toString() into the same settings, and that is the text
			// this line parses on the next start.
			currentSession.set(ServerConfig.parse(sessionConfig.getEnvironment()));
			centralSession = new RemoteFileManager(this);
			userInfo = new ProfileSyncManager(this);
			ownerStore = new ProfileStorage(userId, 4);
			statusHolder = new LocalProfileSource(this);
			sessionHandler = new ProfileComponents(this, statusHolder);
			contacts = new EntryManager(this);
			localeSettings = new DynamicDataCache(this);
			// The cache expiry comes from the program session's online period.
			localeSettings.setExpiryMinutes(ProgramHelper.getProgramController().getSession().getOnlinePeriod());
			mediaLoader = new PhraseSyncRegistry(this);
			photoModule = new ProfileController(this);
			eventModule = new WebServerProvider(this);
			notifier = new ServerUrlBuilder(ownerStore, this);
			fileModule = new ServiceProvider(this);
			statusModule = new LocaleManager(this);
			centralLink = new ProductListManager(this);
			contactsSync = new VocabCacheSet(this);
			notificationStore = new ListManager(this);
			appSettings = new AvatarManager(this);
			appCounters = new MomentsConfigCache();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
			return false;
		}
		return true;
	}

	@Override
	public boolean applyOption(ServerConfig option) {
		try {
			// Read before the set below, so the comparisons use the previous option.
			ServerConfig oldOption = currentSession.get();
			getLocation().setEnvironment(option.toString());
			currentSession.set(option);
			try {
				// The session restarts only when the old and new session URLs differ.
				if (!oldOption.getSessionUrls().getBaseUrl().equals(option.getSessionUrls().getBaseUrl()))
					getSessionManager().restartSession();
			} catch (Exception ex) {
				AppLogger.logUntaggedError(ex);
			}
			try {
				// The chat client stops only when the old and new chat hosts differ.
				if (!oldOption.getChatUrls().getBaseUrl().equals(option.getChatUrls().getBaseUrl()))
					getChatClient().stop();
			} catch (Exception ex) {
				AppLogger.logUntaggedError(ex);
			}
			return true;
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		return false;
	}

	/**
	 * Does nothing when there is no old profile or both share a profile id. Otherwise it closes
	 * the pooled connections and deletes the storage root, logging any failure; for example,
	 * switching from profile id A to B wipes A's local data.
	 */
	private void removeOutdatedTravel(ProfileDetails newTravel, Profile oldTravel) {
		if (oldTravel != null && !isSameId((ProfileView) newTravel, (ProfileView) oldTravel)) {
			try {
				this.statusHolder.clearConnections();
				ownerStore.getRoot().delete();
				org.apache.commons.io.FileUtils.forceDelete(ownerStore.getRoot());
			} catch (Exception ex) {
				AppLogger.logUntaggedError(ex);
			}
		}
	}

	private static boolean isSameId(ProfileView newTravel, ProfileView oldTravel) {
		// Compares with equals, so the new profile's id must not be null.
		return newTravel.getProfileId().equals(oldTravel.getProfileId());
	}

	@Override
	public ServerConfig getOption() {
		return currentSession.get();
	}

	public String createFileName(String ext) {
		return ProfileUtils.buildFileName(getId(), ext);
	}

	@Override
	public ProfileSyncManager getPlatform() {
		return userInfo;
	}

	@Override
	public String getDisplayName() {
		// Each call returns a new name, since createFileName adds a random UUID and passes no
		// extension.
		return createFileName(null);
	}

	@Override
	public ChatSettings getLocation() {
		return sessionConfig;
	}

	@Override
	public ProfileComponents getSettings() {
		return sessionHandler;
	}

	@Override
	public EntryManager getEntityCache() {
		return contacts;
	}

	@Override
	public ProfileStorage getMediaCache() {
		return ownerStore;
	}

	@Override
	public PhraseSyncRegistry getHttpCache() {
		return mediaLoader;
	}

	public LocalProfileSource getStatusHolder() {
		return statusHolder;
	}

	@Override
	public boolean isVerified() {
		// True only when the current details report at least one travel.
		return ProfileUtils.hasTravelData(this);
	}

	@Override
	public PhrasebookLoader getWebServer() {
		return webServer;
	}

	@Override
	public ConnectionTimers getFileCache() {
		return fileStore;
	}

	/**
	 * chatRepository is built in initSecondaryServices; until then it is null and this call
	 * throws.
	 */
	@Override
	public SyncHost getChatClient() {
		return chatRepository.getSyncHost();
	}

	@Override
	public SessionBase getSessionManager() {
		return sessionManager;
	}

	@Override
	public WebServerProvider getIoHelper() {
		return eventModule;
	}

	public ProfileController getPhotoModule() {
		return photoModule;
	}

	public ServiceProvider getFileModule() {
		return fileModule;
	}

	@Override
	public ServerUrlBuilder getRegistry() {
		return notifier;
	}

	@Override
	public LocaleManager getDispatcher() {
		return statusModule;
	}

	@Override
	public ProductListManager getCentralServer() {
		return centralLink;
	}

	@Override
	public ChatNotifier getSocketServer() {
		return syncService;
	}

	@Override
	public MomentChangeNotifier getMomentsCache() {
		return momentsSync;
	}

	@Override
	public VocabCacheSet getVocabCaches() {
		return contactsSync;
	}

	@Override
	public ListManager getCacheHelper() {
		return notificationStore;
	}

	@Override
	public AvatarManager getAppHelper() {
		return appSettings;
	}

	@Override
	public long getCreatedTime() {
		long m = getFileCache().getSendStamp().getTimestamp();
		getSessionManager().startSession();
		return m;
	}

	/**
	 * Non-positive values are ignored, so 0 or -1 keep the stored send stamp.
	 */
	@Override
	public void setCreatedTime(long m) {
		if (m > 0)
			getFileCache().getSendStamp().setTimestamp(m);
	}

	@Override
	public long getExpiryTime() {
		long m = getFileCache().getReceiveStamp().getTimestamp();
		getChatClient().applyState(IntHolder.ZERO);
		return m;
	}

	@Override
	public void setExpiryTime(long m) {
		// Same rule as setCreatedTime, applied to the receive stamp.
		if (m > 0)
			getFileCache().getReceiveStamp().setTimestamp(m);
	}

	@Override
	public void disconnect() {
		suspendServices();
	}

	void suspendServices(){
		try {
			getChatClient().start();
			getSessionManager().closeSession();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
	}

	@Override
	public boolean isOnline() {
		return shutdown.get();
	}

	@Override
	public ChatSyncManager getSessionState() {
		return serverLink;
	}

	@Override
	public com.zenvitor.android.entities.chat.ChatEnvironment getBubbleStore() {
		return chatRepository;
	}

	@Override
	public ServerController getEventBus() {
		return chatRepository.getServerController();
	}

	@Override
	public HandlerSink getPreferences() {
		return dialogState;
	}

	@Override
	public ProfileServices getRoster() {
		// Created on the first call and reused afterwards.
		if (travelData == null)
			travelData = new ProfileServices(this);
		return travelData;
	}

	@Override
	public ProfileBroadcaster getMediaStore() {
		if (settingsState == null)
			settingsState = new ProfileBroadcaster(this);
		return settingsState;
	}

	@Override
	public DynamicDataCache getCameraHelper() {
		return localeSettings;
	}

	@Override
	public MomentsModule getMomentsModule() {
		return momentsManager;
	}

	@Override
	public MomentsConfigCache getTaskRunner() {
		return appCounters;
	}

	@Override
	public RemoteFileManager getServerClient() {
		return centralSession;
	}

	/**
	 * Records this user's id in UserStore and LocalDataStore and sends the current details to
	 * AnalyticsTracker; initSecondaryServices calls it after the profile is set.
	 */
	public void startServices() {
		UserStore userStore = new UserStore(ProgramHelper.getContext(), getId());
		userStore.ensureUserId(getId());
		LocalDataStore.setUserId(this);
		AnalyticsTracker.trackUserProfile(getDetails());
	}
	
	/**
	 * Runs after a profile is current. One try covers every step, so an exception is logged and
	 * the remaining steps are skipped, leaving later fields such as momentsManager and syncService
	 * null.
	 */
	private void initSecondaryServices() {
		try {
			// These five objects are what getSessionState, getSessionManager, getChatClient,
			// getWebServer and getFileCache return; before this point they are null.
			serverLink = new ChatSyncManager(this);
			sessionManager = new SessionManager(this);
			chatRepository = new com.zenvitor.android.entities.chat.ChatEnvironment(this);
			webServer = new PhrasebookLoader(this);
			fileStore = new ConnectionTimers(this);
			getIoHelper().getUrlBuilder().ensureLoaded();
			centralLink.load(ProductListListener.EMPTY_LISTENER, false);
			AppConfig.instance.setGetStartedComplete(true);
			ResponseCacheManager.install(ProgramHelper.getProgramController(), ownerStore.getRoot());
			getDispatcher().reload();
			getCacheHelper().loadAll(MultiListCallback.defaultInstance);
			getIoHelper().getFileLoader().syncPending();
			PushTokenManager.getInstance().getToken();
			startServices();
			// Uses the locale code after getDispatcher().reload() above has run.
			StickersManager.setUserLocalization(getDispatcher().getCode());
			StickersManager.setUserID(userId);
			StoragePaths.trimCache(this, true);

			// The moments objects and the chat notifier are built last, after the user setup
			// above.
			momentsManager = new MomentsModule(this);
			momentsSync = new MomentChangeNotifier(this);
			syncService = new ChatNotifier(this);
			syncService.loadGroups(ConnectStateListener.EMPTY, true, IntArrays.VALUES);
			syncService.loadGroups(ConnectStateListener.EMPTY_OTHER, true, 4);
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
	}

	/**
	 * Tears the services down. Each step has its own try, so one failure is logged and the rest
	 * still run.
	 */
	void stopServices() {
		try {
			SyncHost chatClient = getChatClient();
			if (chatClient != null)
				chatClient.resume();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}

		try {
			getSessionManager().resetSession();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}

		try {
			PushTokenManager.getInstance().clearToken();
			// eventModule is null when initServices never reached it.
			if (eventModule != null)
				eventModule.getRequestFactory().pauseAll();
			getCentralServer().resetState();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}

		try {
			getMomentsCache().unregister();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		
		try {
			getSocketServer().unregister();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}

		try {
			getCentralServer().unregisterReceiver();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		
		try {
			getMomentsModule().resetFeed();
		} catch(Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		
		// Outside any try: if clearing connections throws, the exception reaches the caller and
		// shutdown stays false.
		statusHolder.clearConnections();
		shutdown.set(true);
	}
}
