/*
 * Creates one of each chat-side web helper for a profile at construction: a notifier, a command
 * queue, an installation manager, a geo lookup and a moment notification DAO. It then hands back
 * those same instances on every call. Only the database helper is looked up per call, from the
 * application context and the profile id. The second group of getters returns the same objects as
 * the first.
 */
package com.zenvitor.android.controller;

import com.zenvitor.android.db.LocalDatabaseHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.web.chat.ChatNotifier;
import com.zenvitor.android.servers.web.chat.CommandQueue;
import com.zenvitor.android.servers.web.chat.GeoLookup;
import com.zenvitor.android.servers.web.chat.InstallationManager;

public class WebServerProvider {
    private final ChatNotifier urlBuilder;
    private final CommandQueue fileLoader;
    private final InstallationManager requestFactory;
    private final GeoLookup gateway;
    private final MomentNotificationDao momentDao;
    /**
     * Used after construction only to key the database helper lookup.
     */
    private final ProfileContext profileContext;

    /**
     * Each helper gets the same ProfileContext and, as the fields are final, is never replaced.
     */
    public WebServerProvider(ProfileContext profileContext) {
        this.profileContext = profileContext;
        urlBuilder = new ChatNotifier(profileContext);
        fileLoader = new CommandQueue(profileContext);
        requestFactory = new InstallationManager(profileContext);
        gateway = new GeoLookup(profileContext);
        momentDao = new MomentNotificationDao(profileContext);
    }

    public ChatNotifier getChatNotifier() {
        return urlBuilder;
    }

    public CommandQueue getCommandQueue() {
        return fileLoader;
    }

    public InstallationManager getInstallationManager(){
        return requestFactory;
    }

    public GeoLookup getGeoLookup() {
        return gateway;
    }

    public MomentNotificationDao getDao() {
        return momentDao;
    }

    /**
     * The per-user SQLite helper of this profile, the same one its UserStore opens.
     */
    public LocalDatabaseHelper getDatabaseHelper() {
        // Fetched through getInstance on each call rather than stored, keyed by the context's
        // getId.
        return LocalDatabaseHelper.getInstance(ProgramHelper.getContext(), profileContext.getId());
    }

    /**
     * The same helpers under the names of the fields that hold them.
     */
    public ChatNotifier getUrlBuilder() {
        return urlBuilder;
    }

    public CommandQueue getFileLoader() {
        return fileLoader;
    }

    public InstallationManager getRequestFactory() {
        return requestFactory;
    }
}
