/*
 * Adds a fixed download URL to the hashed local mp3 naming of EncodedAudioFileGetter, so a single
 * object supplies both the remote address and the local target. cancel does nothing.
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.common.servers.central.remote_files.IRemoteFileGetter;
import com.zenvitor.android.entities.profile.ProfileContext;

public class PlainAudioFileGetter extends EncodedAudioFileGetter implements IRemoteFileGetter {
    private final String path;

    public PlainAudioFileGetter(ProfileContext profile, String path, String encodedWord, String prefix) {
        super(profile, encodedWord, prefix);
        this.path = path;
    }

    @Override
    public String getUrl() {
        return path;
    }

    @Override
    public void cancel() {

    }
}
