/*
 * Names a folder under a base directory and creates it on first use. When media is true, it also
 * places a .nomedia file in the folder so media scanning skips it.
 */
package com.zenvitor.android.common.authorize;

import android.content.Intent;
import android.net.Uri;

import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.log.LogWriter;

import java.io.File;

public class PathWrapper {
	private final String name;
	private final boolean media;
	private final  File baseDir;
	private File dir; 
	
	public PathWrapper(String baseDir, String name, boolean media) {
		this(new File(baseDir), name, media);
	}
	
	public PathWrapper(File baseDir, String name, boolean media) {		
		this.baseDir = baseDir;
		this.name = name;
		this.media = media;
	}

	public File getDir() {
		// The File baseDir/name is built and cached on the first call only. A mkdirs failure is
		// ignored, and later calls return the cached File without checking that it still exists.
		if (dir == null) {
			dir = new File(baseDir, name);
			if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
			}
			if (media)
				addNoMedia(dir);
		}
		return dir;
	}
	
	public static void addNoMedia(File d) {
	    try {
	    	// Null, non-directory or missing paths are skipped. The scan broadcast follows only a
	    	// .nomedia file that this call created, and any error is just logged.
	    	if (d != null && d.isDirectory() && d.exists()) {
		        File nomedia = new File(d, ".nomedia");
		        if (!nomedia.exists() && nomedia.createNewFile()) {
		            Intent findImageIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(nomedia));
		            ContextHelper.getContext().sendBroadcast(findImageIntent);
		        }
	    	}
	    } catch (final Exception e) {
	    	LogWriter.logException(e);
	    }
	}
}
