/*
 * Answers a listener registration straight away from a local file: onImageFile when the file
 * exists, onStart when it is null or missing, and nothing for a null listener.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.messages.ImageListenerRegistrar;

import java.io.File;

public class FileImageSource implements ImageListenerRegistrar {
	private final File file;
	public FileImageSource(File file) {
		this.file = file;
	}
	
	@Override
	public void registerImageListener(FileImageListener fil) {
		if (fil != null) {
			if (file != null && file.exists()) {
				fil.onImageFile(file);
			} else {
				fil.onStart();
			}
		}
	}
}
