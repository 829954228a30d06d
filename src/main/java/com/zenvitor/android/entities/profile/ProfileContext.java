/*
 * Declares the per-profile service registry. It has one abstract getter per service, and many
 * default methods that are only other names for those getters. The aliases forward on each call
 * without caching, so they return whatever the underlying getter returns at that moment. A few
 * defaults build a new object on every call instead: getCredentials, getAuthManager, getChatRooms,
 * getCountryLookup, getContactsManager and getPrivacyService. getSession returns the context
 * itself, and getContext reads the application context from ProgramHelper rather than from the
 * profile.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.module.moments.MomentsModule;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.help_classes.ProfileSyncManager;

public interface ProfileContext {
	com.zenvitor.android.entities.vocabcache.VocabCacheSet getVocabCaches();
	com.zenvitor.android.help_classes.loading.ListManager getCacheHelper();
	com.zenvitor.android.help_classes.AvatarManager getAppHelper();
	long getCreatedTime();
	long getExpiryTime();
	boolean isOnline();
	/**
	 * An alias and its target often differ in meaning. getProfileServices forwards to getRoster,
	 * getProfileStorage to getMediaCache and getProfileSource to getLanguageTools. When changing
	 * an implementation, follow the forwarding target, not the alias name.
	 */
	default com.zenvitor.android.entities.profile.ProfileServices getProfileServices() {
		return getRoster();
	}
	default ProfileStorage getProfileStorage() {
		return getMediaCache();
	}
	default ProfileSource getProfileSource() {
		return getLanguageTools();
	}
	MomentsModule getMomentsModule();
	/**
	 * getAvatarManager returns getAppHelper, getProductListManager returns getCentralServer,
	 * getLocaleManager returns getDispatcher, getListManager returns getCacheHelper and
	 * getProfileBroadcaster returns getMediaStore.
	 */
	default com.zenvitor.android.help_classes.AvatarManager getAvatarManager() {
		return getAppHelper();
	}
	default com.zenvitor.android.servers.central.ProductListManager getProductListManager() {
		return getCentralServer();
	}
	default com.zenvitor.android.controller.LocaleManager getLocaleManager() {
		return getDispatcher();
	}
	default com.zenvitor.android.help_classes.loading.ListManager getListManager() {
		return getCacheHelper();
	}
	default com.zenvitor.android.entities.profile.ProfileBroadcaster getProfileBroadcaster() {
		return getMediaStore();
	}
	String getId();
	void setCreatedTime(long value);
	/**
	 * applyOption takes a ServerConfig and reports its outcome as a boolean. getOption, which
	 * getServerConfig and isShareDialogDisabled read, returns the current configuration.
	 */
	boolean applyOption(com.zenvitor.android.help_classes.config.ServerConfig value);
	void setExpiryTime(long value);
	ProfileDetails getDetails();
	com.zenvitor.android.help_classes.config.ServerConfig getOption();
	/**
	 * The defaults from here to the abstract block each forward to the getter of their declared
	 * type. getConnectionTimers goes to getFileCache, getEntryManager to getEntityCache,
	 * getProfileSyncManager to getPlatform, and getWebServerProvider to getIoHelper.
	 * getRemoteFileManager goes to getServerClient, getSyncHost to getChatClient, getSessionBase
	 * to getSessionManager, getServerController to getEventBus, getChatNotifier to getSocketServer
	 * and getPhrasebookLoader to getWebServer.
	 */
	default com.zenvitor.android.help_classes.connection.ConnectionTimers getConnectionTimers() {
		return getFileCache();
	}
	String getDisplayName();
	ProfileComponents getSettings();
	default com.zenvitor.android.entities.entries.EntryManager getEntryManager() {
		return getEntityCache();
	}
	default ProfileSyncManager getProfileSyncManager() {
		return getPlatform();
	}
	com.zenvitor.android.phrasesync.PhraseSyncRegistry getHttpCache();
	boolean isVerified();
	default com.zenvitor.android.controller.WebServerProvider getWebServerProvider() {
		return getIoHelper();
	}
	default com.zenvitor.android.servers.central.files.RemoteFileManager getRemoteFileManager() {
		return getServerClient();
	}
	default com.zenvitor.chat.messaging.SyncHost getSyncHost() {
		return getChatClient();
	}
	default com.zenvitor.android.servers.session.connection.SessionBase getSessionBase() {
		return getSessionManager();
	}
	default com.zenvitor.android.controller.ServerController getServerController() {
		return getEventBus();
	}
	default com.zenvitor.android.servers.chat.ChatNotifier getChatNotifier() {
		return getSocketServer();
	}
	default com.zenvitor.android.servers.web.PhrasebookLoader getPhrasebookLoader() {
		return getWebServer();
	}
	/**
	 * These are the abstract getters an implementation must supply. Most of the default aliases in
	 * this interface end at one of them, at getId or at getDetails.
	 */
	com.zenvitor.android.servers.central.ProductListManager getCentralServer();
	com.zenvitor.android.module.moments.counters.MomentChangeNotifier getMomentsCache();

	ProfileSource getLanguageTools();
	com.zenvitor.android.controller.ManagerSource getRegionTools();
	com.zenvitor.android.cache.DbFactoryProvider getAudioClient();
	ProfileSyncManager getPlatform();
	com.zenvitor.android.help_classes.config.ChatSettings getLocation();
	com.zenvitor.android.entities.entries.EntryManager getEntityCache();
	ProfileStorage getMediaCache();
	com.zenvitor.android.servers.web.PhrasebookLoader getWebServer();
	com.zenvitor.android.help_classes.connection.ConnectionTimers getFileCache();
	com.zenvitor.chat.messaging.SyncHost getChatClient();
	com.zenvitor.android.servers.session.connection.SessionBase getSessionManager();
	com.zenvitor.android.controller.WebServerProvider getIoHelper();
	com.zenvitor.android.controller.ServerUrlBuilder getRegistry();
	com.zenvitor.android.controller.LocaleManager getDispatcher();
	com.zenvitor.android.servers.chat.ChatNotifier getSocketServer();
	com.zenvitor.android.servers.chat.sync.ChatSyncManager getSessionState();
	/**
	 * ProfileContainer.getSettings reaches the chat environment flags through this getter's
	 * getEnvironment().
	 */
	com.zenvitor.android.entities.chat.ChatEnvironment getBubbleStore();
	com.zenvitor.android.controller.ServerController getEventBus();
	com.zenvitor.android.controller.HandlerSink getPreferences();
	ProfileServices getRoster();
	ProfileBroadcaster getMediaStore();
	com.zenvitor.android.cache.DynamicDataCache getCameraHelper();
	com.zenvitor.android.help_classes.MomentsConfigCache getTaskRunner();
	com.zenvitor.android.servers.central.files.RemoteFileManager getServerClient();

	/**
	 * Other names under which screens reach the services above.
	 */
	default com.zenvitor.android.help_classes.loading.ListManager getCities() {
		// Every ListManager alias in this block, down to getCountryRegistry, returns the same
		// object as getCacheHelper, so they are interchangeable.
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getCountries() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getCountryCatalog() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getCountryDictionary() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getCountryDirectory() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getCountryRepository() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getCountryStore() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getDictionaries() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getDictionary() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getGeoData() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getGeoService() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getGeoStorage() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getLanguageCatalog() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getLanguageStore() {
		return getCacheHelper();
	}

	default com.zenvitor.android.help_classes.loading.ListManager getLists() {
		return getCacheHelper();
	}

	/**
	 * getDataManager, getDataSource, getDataStore, getDatabase, getRepositories, getStorage and
	 * getRepository all return getSettings().
	 */
	default ProfileComponents getDataManager() {
		return getSettings();
	}

	default ProfileComponents getDataSource() {
		return getSettings();
	}

	default ProfileComponents getDataStore() {
		return getSettings();
	}

	default ProfileComponents getDatabase() {
		return getSettings();
	}

	default ProfileComponents getRepositories() {
		return getSettings();
	}

	default ProfileComponents getStorage() {
		return getSettings();
	}

	/**
	 * The login authorization, as DisplayFormatter.getAccountName reads it.
	 */
	default com.zenvitor.android.authorize.AuthorizeSession getCredentials() {
		// Builds a new AuthorizeSession on each call from the URL of getLocation().getAuthState(),
		// with nothing cached. A null location or a null auth state makes this throw a
		// NullPointerException.
		return new com.zenvitor.android.authorize.AuthorizeSession(getLocation().getAuthState().getUrl());
	}

	/**
	 * getUserId, getUid and getAccountId all return getId().
	 */
	default String getUserId() {
		return getId();
	}

	default String getUid() {
		return getId();
	}

	/**
	 * getUser, getCurrentUser, getProfileDetails, getProfileEntity and getAccount all return
	 * getDetails().
	 */
	default ProfileDetails getUser() {
		return getDetails();
	}

	default ProfileDetails getCurrentUser() {
		return getDetails();
	}

	/**
	 * Ignores this profile and returns the context that ProgramHelper holds.
	 */
	default android.content.Context getContext() {
		return com.zenvitor.android.help_classes.ProgramHelper.getContext();
	}

	/**
	 * Returns the ProfileSource from getLanguageTools, not a string.
	 */
	default ProfileSource getAvatarUrl() {
		return getLanguageTools();
	}

	/**
	 * getFiles, getServer and getFileServer all return the AvatarManager from getAppHelper.
	 */
	default com.zenvitor.android.help_classes.AvatarManager getFiles() {
		return getAppHelper();
	}

	default com.zenvitor.android.help_classes.AvatarManager getServer() {
		return getAppHelper();
	}

	default com.zenvitor.android.help_classes.AvatarManager getFileServer() {
		return getAppHelper();
	}

	/**
	 * Returns getIoHelper's WebServerProvider. getUserLocale and getLocaleInfo below both return
	 * getDispatcher's LocaleManager.
	 */
	default com.zenvitor.android.controller.WebServerProvider getCachedRecord() {
		return getIoHelper();
	}

	default com.zenvitor.android.controller.LocaleManager getUserLocale() {
		return getDispatcher();
	}

	default com.zenvitor.android.controller.LocaleManager getLocaleInfo() {
		return getDispatcher();
	}

	default ProfileDetails getProfileDetails() {
		return getDetails();
	}

	default ProfileDetails getProfileEntity() {
		return getDetails();
	}

	default ProfileDetails getAccount() {
		return getDetails();
	}

	default String getAccountId() {
		return getId();
	}

	default com.zenvitor.android.help_classes.config.ChatSettings getChatSettings() {
		return getLocation();
	}

	default com.zenvitor.android.help_classes.MomentsConfigCache getSettingsCache() {
		return getTaskRunner();
	}

	default com.zenvitor.android.phrasesync.PhraseSyncRegistry getSyncRegistry() {
		return getHttpCache();
	}

	default ProfileComponents getRepository() {
		return getSettings();
	}

	/**
	 * The session credentials are reached through the context itself: getSession().getCredentials().
	 */
	default ProfileContext getSession() {
		// Returns this same context, so getSession().getX() behaves exactly like getX().
		return this;
	}

	default com.zenvitor.android.help_classes.loading.ListManager getCountryRegistry() {
		return getCacheHelper();
	}

	/**
	 * The user status cache that screens subscribe to.
	 */
	default com.zenvitor.android.cache.DynamicDataCache getStatusCache() {
		return getCameraHelper();
	}

	default com.zenvitor.android.servers.chat.sync.ChatSyncManager getSyncManager() {
		return getSessionState();
	}

	default com.zenvitor.android.help_classes.config.ServerConfig getServerConfig() {
		return getOption();
	}

	/**
	 * getUrls and getFileStore both return getRegistry's ServerUrlBuilder.
	 */
	default com.zenvitor.android.controller.ServerUrlBuilder getUrls() {
		return getRegistry();
	}

	default com.zenvitor.android.controller.ServerUrlBuilder getFileStore() {
		return getRegistry();
	}

	/**
	 * Each of these five getters constructs a new object around this context on every call, so two
	 * calls give two distinct instances.
	 */
	default AuthManager getAuthManager() {
		return new AuthManager(this);
	}

	default ChatRoomList getChatRooms() {
		return new ChatRoomList(this);
	}

	default CountryLookup getCountryLookup() {
		return new CountryLookup(this);
	}

	default ContactsManager getContactsManager() {
		return new ContactsManager(this);
	}

	default PrivacyService getPrivacyService() {
		return new PrivacyService(this);
	}

	/**
	 * The share choice offers Facebook, which the China server's users cannot reach.
	 */
	default boolean isShareDialogDisabled() {
		// True exactly when getOption() reports the China server. getOption must not return null
		// here.
		return getOption().isChinaServer();
	}

	/**
	 * Closes the profile's connections to the servers.
	 */
	void disconnect();
}
