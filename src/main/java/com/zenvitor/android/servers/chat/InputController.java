/*
 * Loads images and files for the chat through listener callbacks and gives access to the owning
 * profile context. Of the three profile getters, implementers supply only getProfile2, since
 * getProfile and getProfileContext default to it.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.common.entities.phrasebook.IPhraseContext;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.ImageFileSource;

public interface InputController extends IPhraseContext {
    <T extends RemoteImageArgs> void loadImage(FileImageListener listener, T item);

    <T extends RemoteFileArgs> void loadFile(FileListener listener, T args);

    void onChatEvent(ImageFileSource source);

    /**
     * A path-based overload beside the generic args-based loadFile; both report to a FileListener.
     */
    void loadFile(String path, FileListener listener);

    ProfileContext getProfile2();

    /**
     * The same profile context as getProfile2, under the names the chat views use.
     */
    default ProfileContext getProfile() {
        return getProfile2();
    }

    default ProfileContext getProfileContext() {
        return getProfile2();
    }
}
