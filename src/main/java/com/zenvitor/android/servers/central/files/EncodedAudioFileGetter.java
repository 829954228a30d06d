/*
 * Maps a text key to a cached mp3 in the profile's media library by hashing. The key's MD5 digest
 * is hex-encoded and joined with a prefix as "prefix_hash.mp3". The path is computed once and
 * kept, and isStored asks the remote media cache whether that file is fresh.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.common.servers.central.remote_files.IFileGetter;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;

import java.io.File;

public class EncodedAudioFileGetter implements IFileGetter {
    private ProfileContext profile;
    private final String encodedWord;
    private final String prefix;
    private File file;

    public EncodedAudioFileGetter(ProfileContext profile, String encodedWord, String prefix) {
        this.profile = profile;
        this.encodedWord = encodedWord;
        this.prefix = prefix;
    }

    @Override
    public File getFile() {
        if (file == null) {
            try {
                // The hex MD5 is always 32 characters, so the file name length does not depend on
                // the key, and characters from the key never reach the file name.
                String word = new String(org.apache.commons.codec.binary.Hex.encodeHex(org.apache.commons.codec.digest.DigestUtils.md5(encodedWord)));
                file = new File(getProfile().getMediaCache().getMediaLibrary(), String.format("%s_%s.mp3", prefix, word));
            } catch (Exception e) {
                // On failure, file stays null, the next call tries again, and isStored returns
                // false.
                AppLogger.logUntaggedError(e);
            }
        }
        return file;
    }

    protected ProfileContext getProfile() {
        return profile;
    }

    public boolean isStored() {
        File file = getFile();
        return file != null && getProfile().getSettings().getRemoteMediaCache().isFresh(file);
    }
}
