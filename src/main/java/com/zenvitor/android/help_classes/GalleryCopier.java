/*
 * Copies a file into a public pictures subfolder on external storage, keeping its name, and then
 * asks the media scanner to index the copy so gallery apps can list it.
 */
package com.zenvitor.android.help_classes;

import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class GalleryCopier {
    public static void copyToGallery(File file){
        File dest =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "Hello Pal");
        File destFile = new File(dest, file.getName());

        // mkdirs() returns false when the folder already exists, so the exists() check lets that
        // case continue; only a folder that cannot be created stops the copy.
        if (!dest.mkdirs() && !dest.exists()) {
            return;
        }


        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(destFile);

                FileChannel inChannel = fis.getChannel();
                FileChannel outChannel =  fos.getChannel();
                // Copies the whole source in one channel transfer. Any open or I/O error is logged
                // and swallowed, and the method reports no failure to its caller.
                inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (FileNotFoundException fileNotFoundException) {
            AppLogger.logUntaggedError(fileNotFoundException);
        } catch (IOException e) {
            AppLogger.logUntaggedError(e);
        } finally {
            // Each stream is closed in its own try, so an error closing one still lets the other
            // be closed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    AppLogger.logUntaggedError(e);
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    AppLogger.logUntaggedError(e);
                }
            }
        }

        // Runs after the try block whatever the copy's outcome.
        MediaScannerConnection.scanFile(ProgramHelper.getContext(), new String[]{destFile.toString()}, null, null);
    }
}
