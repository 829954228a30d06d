/*
 * Loads image bitmaps from a file already on disk or through RemoteMediaCache, and merges requests
 * for the same image so that one load serves every waiting caller. loadBitmap returns a drawable
 * at once when it can. Otherwise it records the callback in the pending map and, only for the
 * first caller of that key, starts a load. That load's listener decodes the file, removes the key
 * and notifies the callbacks still held.
 */
package com.zenvitor.android.help_classes;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.zenvitor.android.cache.media.RemoteMediaCache;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapLoader {
    public interface BitmapCallback {
        public void onBitmapLoaded(BitmapDrawable bitmap, RemoteImageArgs args);
    }

    // Callers waiting for the same image share one request; they are held softly
    private final Map<String, List<SoftReference<BitmapCallback>>> pending = new HashMap<String, List<SoftReference<BitmapCallback>>>();

    /**
     * Returns a drawable only when a non-preview request finds a decodable local file; otherwise
     * it returns null and delivers the result later through the callback. For example, two calls
     * for the same image URL before the load finishes create one list with two entries and start
     * one RemoteMediaCache load.
     */
    public BitmapDrawable loadBitmap(int width, BitmapCallback callback, RemoteImageArgs args) {
        if (TextUtils.isEmpty(args.getUrl()))
            return null;
        String imageUrl = args.getImageUrl();
        BitmapDrawable drawable = null;
        // Preview requests never read the local file, so they always take the pending/remote path.
        if (!args.isPreview()) {
            Bitmap bitmap = ImageLoaderHelper.loadBitmapFromFile(args.getFile());
            if (bitmap != null)
                drawable = new BitmapDrawable(ProgramHelper.getResources(), bitmap);
        }

        if (drawable != null)
            return drawable;

        if (pending.containsKey(imageUrl)) {
            pending.get(imageUrl).add(new SoftReference<BitmapCallback>(callback));
        } else {
            List<SoftReference<BitmapCallback>> callbacks = new ArrayList<SoftReference<BitmapCallback>>();
            callbacks.add(new SoftReference<BitmapCallback>(callback));
            pending.put(imageUrl, callbacks);
            RemoteMediaCache.loadImage(args, loadListener);
        }
        return null;
    }

    private final FileImageListener loadListener = new FileImageListener() {
        @Override
        public void onRemoteFile(RemoteFileArgs request) {
            if (TextUtils.isEmpty(request.getUrl()))
                return;
            String imageUrl = ((RemoteImageArgs) request).getImageUrl();
            BitmapDrawable drawable = null;
            Bitmap bitmap = ImageLoaderHelper.loadBitmapFromFile(request.getFile());
            if (bitmap != null)
                drawable = new BitmapDrawable(ProgramHelper.getResources(), bitmap);

            // The key is removed before notifying, so a later loadBitmap for this URL starts a
            // fresh load. If decoding failed, the removed callbacks are dropped without being
            // called.
            final List<SoftReference<BitmapCallback>> callbacks = pending.remove(imageUrl);
            if (callbacks != null && drawable != null)
                for (SoftReference<BitmapCallback> bitmapCallbackSoftReference : callbacks) {
                    BitmapCallback bitmapCallback = bitmapCallbackSoftReference.get();
                    // A callback cleared by the garbage collector since it was queued is skipped.
                    if (bitmapCallback != null)
                        bitmapCallback.onBitmapLoaded(drawable, (RemoteImageArgs) request);
                }

        }

        @Override
        public void onImageFile(File file) {
            super.onImageFile(file);

            if (file == null)
                return;

            BitmapDrawable drawable = null;
            Bitmap bitmap = ImageLoaderHelper.loadBitmapFromFile(file);
            if (bitmap != null)
                drawable = new BitmapDrawable(ProgramHelper.getResources(), bitmap);

            // Here the pending entry is looked up by the file's path, and callbacks receive null
            // args.
            final List<SoftReference<BitmapCallback>> callbacks = pending.remove(file.getPath());
            if (callbacks != null && drawable != null)
                for (SoftReference<BitmapCallback> bitmapCallbackSoftReference : callbacks) {
                    BitmapCallback bitmapCallback = bitmapCallbackSoftReference.get();
                    if (bitmapCallback != null)
                        bitmapCallback.onBitmapLoaded(drawable, null);
                }
        }
    };
}
