package com.zenvitor.android.entities.profile;

import com.zenvitor.android.module.moments.MomentsModule;
import com.zenvitor.android.servers.media.upload.UploadClient;

/**
 * Per-profile access to services; VocabCacheSet is built from it, and translation lookups read its
 * details and vocab settings.
 */
public interface ProfileContext {
	com.zenvitor.android.entities.vocabcache.VocabCacheSet getVocabCaches();
	com.zenvitor.android.help_classes.cache.CacheHelper getCacheHelper();
	com.zenvitor.android.help_classes.AppHelper getAppHelper();
	long getCreatedTime();
	long getExpiryTime();
	boolean isOnline();
	UploadClient getUploadClient();
	com.zenvitor.android.entities.balance.data.BalanceStore getBalanceStore();
	com.zenvitor.android.entities.profile.ProfileServices getProfileServices();
	com.zenvitor.android.managers.EventManager getEventManager();
	ProfileStorage getProfileStorage();
	ProfileSource getProfileSource();
	com.zenvitor.android.images.ImageCache getImageCache();
	MomentsModule getMomentsModule();
	com.zenvitor.android.help_classes.AvatarManager getAvatarManager();
	com.zenvitor.android.servers.central.ProductListManager getProductListManager();
	com.zenvitor.android.controller.LocaleManager getLocaleManager();
	com.zenvitor.android.help_classes.loading.ListManager getListManager();
	com.zenvitor.android.entities.profile.ProfileBroadcaster getProfileBroadcaster();
	String getId();
	void setCreatedTime(long value);
	boolean applyOption(com.zenvitor.android.help_classes.config.ServerConfig value);
	void setExpiryTime(long value);
	/**
	 * The translation fallback checks this for null before reading the details.
	 */
	ProfileDetails getDetails();
	com.zenvitor.android.help_classes.config.ServerConfig getOption();
	com.zenvitor.android.help_classes.connection.ConnectionTimers getConnectionTimers();
	String getDisplayName();
	com.zenvitor.android.help_classes.config.ServerSettings getServerSettings();
	/**
	 * VocabCache finds vocab entries through getSettings().getPrefs().
	 */
	ProfileComponents getSettings();
	com.zenvitor.android.entities.entries.EntryManager getEntryManager();
	ProfileSyncManager getProfileSyncManager();
	com.zenvitor.android.http.HttpCache getHttpCache();
	boolean isVerified();
	com.zenvitor.android.controller.WebServerProvider getWebServerProvider();
	com.zenvitor.android.servers.central.files.RemoteFileManager getRemoteFileManager();
	com.zenvitor.chat.messaging.SyncHost getSyncHost();
	com.zenvitor.android.servers.session.connection.SessionBase getSessionBase();
	com.zenvitor.android.controller.ServerController getServerController();
	com.zenvitor.android.servers.chat2.ChatNotifier getChatNotifier();
	com.zenvitor.android.servers.web.PhrasebookLoader getPhrasebookLoader();
	com.zenvitor.android.servers.central.CentralServer getCentralServer();
	com.zenvitor.android.servers.media.download.DownloadClient getDownloadClient();
	com.zenvitor.android.module.moments.cache.MomentsCache getMomentsCache();
}
