/*
 * Lays out one user's on-disk folders and database name. The constructor derives a root folder
 * from the user id and wraps six named subfolders under it, plus a temp folder under the app's
 * files path that is not tied to the user. buildDatabaseName derives the database name from the
 * user id and index, and getDatabaseFile resolves that name to a file.
 */
package com.zenvitor.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.authorize.PathWrapper;
import com.zenvitor.android.common.exceptions.DBaseConfigException;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.StoragePaths;

import java.io.File;
import java.util.Locale;

public class ProfileStorage {

    private final String userId;
    private final int dbIndex;
    private final PathWrapper mediaLibrary;
    private final PathWrapper flags;
    private final PathWrapper chatMedia;
    private final PathWrapper avatars;
    private final PathWrapper temp;
    private final PathWrapper userMedia;
    private final PathWrapper root;
    /**
     * Distinct from temp: this one sits under StoragePaths.getFilesPath(), so getTempDir and
     * getTemp return different folders.
     */
    private final PathWrapper tempDir;

    public ProfileStorage(String userId, int dbIndex) {
        this.userId = userId;
        this.dbIndex = dbIndex;
        this.root = ProfileUtils.getPathWrapper(userId);

        // All six per-user folders below are created relative to this root directory.
        File rootDir = root.getDir();
        this.mediaLibrary = new PathWrapper(rootDir, "Media Library", true);
        this.flags = new PathWrapper(rootDir, "flags", true);
        this.chatMedia = new PathWrapper(rootDir, "chatmedia", true);
        this.avatars = new PathWrapper(rootDir, "avatars", true);
        this.temp = new PathWrapper(rootDir, "temp", true);
        this.userMedia = new PathWrapper(rootDir, "usermedia", true);

        this.tempDir = new PathWrapper(StoragePaths.getFilesPath(), "temp", true);

    }

    public File getRoot() {
        return root.getDir();
    }

    public File getChatMedia() {
        return chatMedia.getDir();
    }

    /**
     * Returns the same folder as getChatMedia.
     */
    public File getChatMediaDir() {
        return chatMedia.getDir();
    }

    public File getMediaLibrary() {
        return mediaLibrary.getDir();
    }

    public File getAvatars() {
        return avatars.getDir();
    }

    public File getFlags() {
        return flags.getDir();
    }

    public File getUserMedia() {
        return userMedia.getDir();
    }

    public File getTempDir() {
        return tempDir.getDir();
    }

    public File getTemp() {
        return temp.getDir();
    }

    /**
     * Where a phrasebook source that loads remote media keeps it: the user media directory.
     */
    public File getRemoteDirectory() {
        return getUserMedia();
    }

    /**
     * Where a phrasebook source that loads local media keeps it: the chat media directory.
     */
    public File getLocalDirectory() {
        return getChatMedia();
    }

    /**
     * The directory recorded voice messages are written to.
     */
    public File getPath() {
        return getUserMedia();
    }

    /**
     * The folder that installed products are downloaded to: the media library.
     */
    public File getProfile() {
        return getMediaLibrary();
    }


    /**
     * Package-private; through buildDatabaseName, it throws DBaseConfigException when the user id
     * is empty.
     */
    String getDatabaseName() {
        return buildDatabaseName(userId, dbIndex);
    }

    public File getDatabaseFile() {
        // Resolves the name through getDatabasePath of the program controller, so the file sits
        // wherever Android keeps this app's databases.
        return ProgramHelper.getProgramController().getDatabasePath(getDatabaseName());
    }

    public static String buildDatabaseName(String userId, int dbIndex){
        //Throw exception if empty
        if (TextUtils.isEmpty(userId))
            throw new DBaseConfigException("Empty user ID");

        //Build database name without suffix for a non-positive index
        if (dbIndex <= 0)
            return ProfileUtils.prefixName(userId);

        // Locale.US keeps %d in ASCII digits whatever the device locale. If prefixName returns P,
        // index 3 gives "P_3", while index 0 or -1 gives just P.
        return String.format(Locale.US, "%s_%d", ProfileUtils.prefixName(userId), dbIndex);
    }
}
