/*
 * Creates a notification handler, a ProfileUpdater and a ProfileNotificationBase for one
 * ProfileContext and keeps them for its lifetime. getStorage hands out the notification handler,
 * which ManagerSource also offers as getNotificationHandler, and updateProfile forwards to the
 * ProfileUpdater.
 */
package com.zenvitor.android.controller;

import com.zenvitor.android.notifications.NotificationHandler;
import com.zenvitor.android.notifications.ProfileNotificationBase;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.ProfileUpdater;

public class ServiceProvider implements ManagerSource {
    private final NotificationHandler storage;
    private final ProfileUpdater locator;
    private final ProfileNotificationBase stateReader;

    /**
     * All three helpers are built once, eagerly, for this profile. NotificationHandler also
     * receives the application context from ProgramHelper.
     */
    public ServiceProvider(ProfileContext profileContext){
        storage = new NotificationHandler(ProgramHelper.getInstance(), profileContext);
        locator = new ProfileUpdater(profileContext);
        stateReader = new ProfileNotificationBase(profileContext);
    }

    @Override
    public NotificationHandler getStorage() {
        return storage;
    }

    /**
     * The id reaches the ProfileUpdater unchanged; no checks are added here.
     */
    public void updateProfile(String profileId) {
        locator.updateProfile(profileId);
    }
}
