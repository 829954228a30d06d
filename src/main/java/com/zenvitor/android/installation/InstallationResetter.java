/*
 * Resets one download entry to its not-installed state. It stores status 4 through the profile's
 * friends store, force-deletes the entry's database file and local file if they exist, and sets
 * progress, priority and the product status to -1. It then sets the entry's status to 2 and clears
 * its task. A failure at any step is logged and the steps after it are skipped.
 */
package com.zenvitor.android.installation;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;

import org.apache.commons.io.FileUtils;

import java.util.concurrent.Future;

public class InstallationResetter implements Runnable {
    private final DownloadEntry request;
    private final ProfileContext profile;

    public InstallationResetter(DownloadEntry request, ProfileContext profileData) {
        this.request = request;
        profile = profileData;
    }

    @Override
    public void run() {
        try {
            request.setStatus(4);
            profile.getSettings().getFriends().update(request);
            if (request.getDatabaseFile().exists()) FileUtils.forceDelete(request.getDatabaseFile());
            if (request.getLocalFile().exists()) FileUtils.forceDelete(request.getLocalFile());
            request.setProgress(-1);
            request.setPriority(-1);
            request.getProduct().setStatus(-1);
            request.setStatus(2);
            // The cast to `Future<?>` picks which `setTask` overload receives the null.
            request.setTask((Future<?>) null);
        } catch(Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
    }
}
