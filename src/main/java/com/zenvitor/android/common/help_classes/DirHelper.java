/*
 * Deletes the direct entries of a folder, either on the caller's thread or on a new thread.
 */
package com.zenvitor.android.common.help_classes;

import java.io.File;

public class DirHelper 
{
	public static void deleteFiles(String folder){
		// list returns null when the path is not a readable directory, and then nothing happens;
		// delete failures, such as non-empty subdirectories, are ignored.
		String[] files= new File(folder).list();
		if (files!=null)
		{	
			for (String file : files) {
				 new File(folder, file).delete();
			}
		}
	}
	
	/**
	 * Returns at once and gives the caller no signal when deletion finishes.
	 */
	public static void clearFolderAsync(String folder){
			final String path = folder;
			new Thread() {
				@Override
				public void run() {
					super.run();
					DirHelper.deleteFiles(path);
				}
			}.start();

	}
}
