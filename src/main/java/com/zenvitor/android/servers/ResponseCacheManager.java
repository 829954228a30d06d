/*
 * Installs Android's process-wide HTTP response cache in a subdirectory of the controller's cache
 * directory, and can flush whichever cache is currently installed. The controller is kept in a
 * static field.
 */
package com.zenvitor.android.servers;

import android.net.http.HttpResponseCache;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.help_classes.AppLogger;

import java.io.File;
import java.io.IOException;

public class ResponseCacheManager {

    private static ProgramController controller;

    /**
     * Only the name of _cacheDir is used: the cache lives at controller.getCacheDir() plus that
     * name, and the rest of the given path is ignored.
     */
    public static void install(ProgramController _controller, File _cacheDir) {
        controller = _controller;
        // Writes any cache already installed to disk before a new install takes its place.
        flushCache();
        try {
            File httpCacheDir = new File(controller.getCacheDir(), _cacheDir.getName());
            // 10 * 1024 * 1024 = 10,485,760 bytes is the size limit passed to the cache.
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            // The failure is only logged, and the app carries on without a newly installed cache.
            AppLogger.logError("HTTP response cache installation failed:", e);
        }
    }

    public static void flushCache() {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        // getInstalled returns null when no cache is installed, and flushing is then skipped.
        if (cache != null)
            cache.flush();
    }
}
