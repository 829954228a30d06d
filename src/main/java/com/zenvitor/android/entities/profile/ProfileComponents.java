/*
 * Builds and owns one instance of each per-profile store, cache and repository, and hands them out
 * through getters, many of which return the same object under several names. The constructor wires
 * each store either to the ProfileContext or to the LocalProfileSource, which decides what each
 * store is set up from. refresh writes the session's current details into the profile cache. Small
 * values such as drafts and the news-read date live in SharedPreferences named after the profile
 * id, and voice recordings go to the profile's user media directory.
 */
package com.zenvitor.android.entities.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvitor.android.help_classes.ProgramHelper;

import java.io.File;
import java.util.Date;

import com.zenvitor.android.data.repositories.BadgeRepository;
import com.zenvitor.android.chat.db.TWebDataAccess;
import com.zenvitor.android.chat.db.ChatMessageDao;
import com.zenvitor.android.chat.db.ChatRoomStorage;
import com.zenvitor.android.chat.db.CommandRepository;
import com.zenvitor.android.data.repositories.ContactRepository;
import com.zenvitor.android.data.repositories.CounterRepository;
import com.zenvitor.android.chat.db.DetailUserProvider;
import com.zenvitor.android.chat.db.ElementRepository;
import com.zenvitor.android.chat.db.EntryKind;
import com.zenvitor.android.chat.db.EntryProvider;
import com.zenvitor.android.chat.db.FavoritesRepository;
import com.zenvitor.android.chat.db.FolderRepository;
import com.zenvitor.android.chat.db.MessageDecorRepository;
import com.zenvitor.android.chat.db.OverriderRepository;
import com.zenvitor.android.chat.db.PieceRepository;
import com.zenvitor.android.chat.db.PresetDao;
import com.zenvitor.android.chat.db.PresetRepository;
import com.zenvitor.android.chat.db.ProductRepository;
import com.zenvitor.android.chat.db.ProxyFolderRepository;
import com.zenvitor.android.chat.db.ProxyGameCache;
import com.zenvitor.android.chat.db.ProxyOverriderDao;
import com.zenvitor.android.data.repositories.RatingRepository;
import com.zenvitor.android.chat.db.RecentPhrasesDao;
import com.zenvitor.android.chat.db.RelationDao;
import com.zenvitor.android.chat.db.SearchHistoryStore;
import com.zenvitor.android.chat.db.SystemProvider;
import com.zenvitor.android.chat.db.UploadAssetsProvider;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.cache.media.RecentPhrasesCache;
import com.zenvitor.android.cache.media.RemoteMediaCache;
import com.zenvitor.android.cache.media.VocabDao;
import com.zenvitor.android.cache.db.shared.DownloadQueueCache;
import com.zenvitor.android.cache.db.shared.FolderMergeCache;
import com.zenvitor.android.cache.db.shared.GameMergeCache;
import com.zenvitor.android.cache.db.shared.ProxyMergeCache;

public class ProfileComponents {

    /**
     * Kept as the concrete ProfileCache so package code can reach it through getSettings, while
     * public callers see it only as a UserRepository.
     */
    private final ProfileCache settings;
    private final ProductRepository photos;
    private final ContactRepository contacts;
    private final ChatRoomStorage groups;
    private final MessageDecorRepository sessions;
    private final CommandRepository locations;
    private final ChatMessageDao feeds;
    private final ElementRepository tags;
    private final FavoritesRepository notes;
    private final FolderRepository reviews;
    private final RatingRepository ratings;
    private final CounterRepository counters;
    private final BadgeRepository badges;
    private final EntryProvider languages;
    private final EntryKind interests;
    private final OverriderRepository hobbies;
    private final PieceRepository travels;
    private final PresetRepository places;
    private final ProxyFolderRepository links;
    private final ProxyGameCache media;
    private final ProxyOverriderDao albums;
    private final PresetDao gifts;
    private final RecentPhrasesDao stories;
    private final RelationDao events;
    private final SystemProvider accounts;
    private final UploadAssetsProvider visits;
    private final DownloadQueueCache friends;
    private final VocabDao prefs;
    private final RecentPhrasesCache alerts;
    private final FolderMergeCache messages;
    private final ProxyMergeCache bookmarks;
    private final GameMergeCache cards;
    private final RemoteMediaCache logs;
    private final DetailUserProvider extras;
    private final TWebDataAccess store;
    private final SearchHistoryStore searches;
    /**
     * Also used after construction by refresh, getAudioConfig and getValues.
     */
    private final ProfileContext context;

    /**
     * Creates every store eagerly, so building this object constructs all of them at once; each
     * store receives either the context or the local source, never both.
     */
    public ProfileComponents(ProfileContext context, LocalProfileSource source) {
        this.context = context;
        // contacts, locations, counters, badges, interests, travels, events, visits, friends,
        // bookmarks, messages, cards, store and searches take the local source; the rest take the
        // context.
        settings = new ProfileCache(context);
        photos = new ProductRepository(context);
        contacts = new ContactRepository(source);
        groups = new ChatRoomStorage(context);
        sessions = new MessageDecorRepository(context);
        locations = new CommandRepository(source);
        feeds = new ChatMessageDao(context);
        tags = new ElementRepository(context);
        notes = new FavoritesRepository(context);
        reviews = new FolderRepository(context);
        ratings = new RatingRepository(context);
        counters = new CounterRepository(source);
        badges = new BadgeRepository(source);
        languages = new EntryProvider(context);
        interests = new EntryKind(source);
        hobbies = new OverriderRepository(context);
        travels = new PieceRepository(source);
        places = new PresetRepository(context);
        links = new ProxyFolderRepository(context);
        media = new ProxyGameCache(context);
        albums = new ProxyOverriderDao(context);
        gifts = new PresetDao(context);
        stories = new RecentPhrasesDao(context);
        events = new RelationDao(source);
        accounts = new SystemProvider(context);
        visits = new UploadAssetsProvider(source);
        friends = new DownloadQueueCache(source);
        prefs = new VocabDao(context);
        alerts = new RecentPhrasesCache(context);
        bookmarks = new ProxyMergeCache(source);
        messages = new FolderMergeCache(source);
        cards = new GameMergeCache(source);
        logs = new RemoteMediaCache(context);
        extras = new DetailUserProvider(context);
        store = new TWebDataAccess(source);
        searches = new SearchHistoryStore(source);
    }

    /**
     * Same object as getSettings, getProfileCache, getCache and getUserRepository, typed as the
     * UserRepository interface.
     */
    public UserRepository getAccount() {
        return settings;
    }

    /**
     * Stores the session's current details as the cached row of the signed-in profile, so that
     * readers of the cache see a changed avatar or name.
     */
    public void refresh() {
        ProfileDetails details = context.getDetails();
        // When the context has no details, the call does nothing.
        if (details != null)
            settings.getProfileFor(details);
    }

    /**
     * Package-private, so only this package gets the concrete ProfileCache type.
     */
    ProfileCache getSettings() {
        return settings;
    }

    public ProductRepository getPhotos() {
        return photos;
    }

    public ContactRepository getContacts() {
        return contacts;
    }

    /**
     * getGroups, getChatStore, getChatDao, getChatStorage and getChatRoomStorage all return the
     * same ChatRoomStorage, so state set through one name is seen through the others.
     */
    public ChatRoomStorage getGroups() {
        return groups;
    }

    public MessageDecorRepository getSessions() {
        return sessions;
    }

    /**
     * getFeeds, getParticipantDao, getMessageStore and getChatMessages all return this one
     * ChatMessageDao.
     */
    public ChatMessageDao getFeeds() {
        return feeds;
    }


    public CommandRepository getLocations() {
        return locations;
    }

    public ElementRepository getTags() {
        return tags;
    }

    public FavoritesRepository getNotes() {
        return notes;
    }

    /**
     * The only getter for the FolderRepository built from the context.
     */
    public FolderRepository getReviews() {
        return reviews;
    }

    public RatingRepository getRatings() {
        return ratings;
    }

    /**
     * The only getter for the BadgeRepository built from the local source.
     */
    public BadgeRepository getBadges() {
        return badges;
    }

    public EntryProvider getLanguages() {
        return languages;
    }

    public EntryKind getInterests() {
        return interests;
    }

    public OverriderRepository getHobbies() {
        return hobbies;
    }

    public PieceRepository getTravels() {
        return travels;
    }

    public PresetRepository getPlaces() {
        return places;
    }

    public ProxyFolderRepository getLinks() {
        return links;
    }

    public ProxyGameCache getMedia() {
        return media;
    }

    public ProxyOverriderDao getAlbums() {
        return albums;
    }

    public PresetDao getGifts() {
        return gifts;
    }

    public RecentPhrasesDao getStories() {
        return stories;
    }

    public RelationDao getEvents() {
        return events;
    }

    public UploadAssetsProvider getVisits() {
        return visits;
    }

    public DownloadQueueCache getFriends() {
        return friends;
    }

    public VocabDao getPrefs() {
        return prefs;
    }

    public RecentPhrasesCache getAlerts() {
        return alerts;
    }

    public FolderMergeCache getMessages() {
        return messages;
    }

    public ProxyMergeCache getBookmarks() {
        return bookmarks;
    }

    public GameMergeCache getCards() {
        return cards;
    }

    public RemoteMediaCache getLogs() {
        return logs;
    }

    /**
     * From here to getVocabDao, each getter delegates to an earlier one and returns the same
     * instance; for example, getUploadAssets yields the UploadAssetsProvider from getVisits.
     */
    public CommandRepository getCommandRepository() {
        return getLocations();
    }

    public FavoritesRepository getFavoritesRepository() {
        return getNotes();
    }

    public MessageDecorRepository getMessageDecor() {
        return getSessions();
    }

    public ProductRepository getProductRepository() {
        return getPhotos();
    }

    public ProfileCache getProfileCache() {
        return getSettings();
    }

    public RelationDao getRelationDao() {
        return getEvents();
    }

    public RemoteMediaCache getRemoteMediaCache() {
        return getLogs();
    }

    public UploadAssetsProvider getUploadAssets() {
        return getVisits();
    }

    public UserRepository getUserRepository() {
        return getAccount();
    }

    public VocabDao getVocabDao() {
        return getPrefs();
    }

    /**
     * Other names under which callers reach the stores above.
     */
    public TWebDataAccess getStore() {
        return store;
    }

    /**
     * getStore and getEntryStore both return the single TWebDataAccess built from the local
     * source.
     */
    public TWebDataAccess getEntryStore() {
        return store;
    }

    public UserRepository getCache() {
        return settings;
    }

    public ChatRoomStorage getChatStore() {
        return groups;
    }

    public ChatRoomStorage getChatDao() {
        return groups;
    }

    public MessageDecorRepository getMessageDao() {
        return sessions;
    }

    public ChatMessageDao getParticipantDao() {
        return feeds;
    }

    /**
     * Same RecentPhrasesCache as getAlerts.
     */
    public RecentPhrasesCache getCacheHelper() {
        return alerts;
    }

    /**
     * Same RemoteMediaCache as getLogs and getRemoteMediaCache.
     */
    public RemoteMediaCache getFileLoader() {
        return logs;
    }

    /**
     * Same ProxyGameCache as getMedia.
     */
    public ProxyGameCache getGameStore() {
        return media;
    }

    /**
     * Same GameMergeCache as getCards.
     */
    public GameMergeCache getGameLinks() {
        return cards;
    }

    /**
     * Same PresetDao as getGifts.
     */
    public PresetDao getPresetStore() {
        return gifts;
    }

    /**
     * Same ProxyFolderRepository as getLinks.
     */
    public ProxyFolderRepository getFolderStore() {
        return links;
    }

    /**
     * Same ProxyOverriderDao as getAlbums.
     */
    public ProxyOverriderDao getProfileStore() {
        return albums;
    }

    /**
     * Same ProxyMergeCache as getBookmarks.
     */
    public ProxyMergeCache getProfileLinks() {
        return bookmarks;
    }

    public ChatMessageDao getMessageStore() {
        return feeds;
    }

    public ChatMessageDao getChatMessages() {
        return feeds;
    }

    public ChatRoomStorage getChatStorage() {
        return groups;
    }

    public ChatRoomStorage getChatRoomStorage() {
        return groups;
    }

    /**
     * Same EntryKind as getInterests.
     */
    public EntryKind getEntryStorage() {
        return interests;
    }

    /**
     * Same FolderMergeCache as getMessages.
     */
    public FolderMergeCache getFolderLinks() {
        return messages;
    }

    /**
     * The only getter for the SearchHistoryStore.
     */
    public SearchHistoryStore getSearchStore() {
        return searches;
    }

    /**
     * The directory that recorded voice messages are written to: the profile's user media, as for
     * the chat models' files.
     */
    public File getAudioConfig() {
        // Read from the context on each call, so it follows whatever media cache the context holds
        // at that moment.
        return context.getMediaCache().getUserMedia();
    }

    /**
     * Returns the same directory as getAudioConfig.
     */
    public File getRecordOptions() {
        return getAudioConfig();
    }

    /**
     * Returns the same directory as getAudioConfig.
     */
    public File getVoiceMaxDuration() {
        return getAudioConfig();
    }

    /**
     * Returns the same directory as getAudioConfig.
     */
    public File getMode() {
        return getAudioConfig();
    }

    /**
     * Small per-profile values, kept in preferences named after the profile id.
     */
    private SharedPreferences getValues() {
        // The file is named by context.getId(), so each profile id gets its own file, and
        // MODE_PRIVATE keeps it to this app. Android caches the instance per name, so calling this
        // on each access returns the same object.
        return ProgramHelper.getContext().getSharedPreferences(context.getId(), Context.MODE_PRIVATE);
    }

    /**
     * Hash of the saved draft file; "" when there is none.
     */
    public String getDraftHash() {
        return getValues().getString("draft_hash", "");
    }

    public void setDraftHash(String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getDraftHash already sees the new value.
        getValues().edit().putString("draft_hash", value).apply();
    }

    /**
     * When the news were last read; the epoch when never, so every story counts as unread.
     */
    public Date getNewsReadDate() {
        // A stored millisecond value such as 1000 becomes a Date one second after the epoch.
        return new Date(getValues().getLong("news_read_date", 0));
    }

    public void setNewsReadDate(Date value) {
        // Stores milliseconds since the epoch; a null value throws NullPointerException.
        getValues().edit().putLong("news_read_date", value.getTime()).apply();
    }

    /**
     * Unsent text of a chat, by its key; "" when there is none.
     */
    public String getDraft(String key) {
        // The key is prefixed, so chat key "42" is read from "draft_42"; drafts share this file
        // with draft_hash and news_read_date.
        return getValues().getString("draft_" + key, "");
    }

    public void putDraft(String key, String text) {
        // Overwrites any earlier draft for the same key; like the other setters, the write is
        // applied asynchronously.
        getValues().edit().putString("draft_" + key, text).apply();
    }
}
