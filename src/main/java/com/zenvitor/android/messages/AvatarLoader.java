/*
 * Loads a profile avatar by key through one shared bitmap cache and passes loaded bitmaps to an
 * icon listener. loadIcon builds the callback. getDrawable then asks the cache for the avatar URL
 * of the stored key and hands it whatever callback exists at that point.
 */
package com.zenvitor.android.messages;

import android.graphics.drawable.BitmapDrawable;

import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.BitmapLoader;

public class AvatarLoader {

    /**
     * Static, so every AvatarLoader shares this one loader and its cache.
     */
    private static BitmapLoader cache = new BitmapLoader();
    BitmapLoader.BitmapCallback listener;
    private String key;

    BitmapLoader.BitmapCallback createListener(final IconListener iconListener) {
        // Built only once: later calls return the first callback, which stays bound to the first
        // IconListener given.
        if (listener == null) {
            listener = new BitmapLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(BitmapDrawable bitmap, RemoteImageArgs args) {
                    iconListener.onIconLoaded(bitmap);
                }
            };
        }
        return listener;
    }

    public AvatarLoader(String key) {
        this.key = key;
    }

    public void loadIcon(IconListener iconListener) {
        createListener(iconListener);
    }

    public BitmapDrawable getDrawable() {
        // Without a current account there is no registry to resolve the URL, so the method returns
        // null and asks the cache for nothing.
        return SessionManager.getCurrentAccount() != null
                ? cache.loadBitmap(-1, listener, new RemoteImageArgs(SessionManager.getCurrentAccount().getRegistry().getAvatarUrl(key)))
                : null;
    }

}
