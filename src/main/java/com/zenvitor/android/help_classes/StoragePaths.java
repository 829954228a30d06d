/*
 * Resolves and caches app storage locations through a lazily created singleton. These are a base
 * files path (external when storage is writable, internal otherwise), a cache path, and named
 * subfolders for logs, temp, flags, image cache and dev data. Each getter computes its path once
 * and reuses it. It also trims media caches: it deletes temp content outright, then deletes the
 * oldest indexed files until the total drops below a megabyte limit, optionally on a background
 * executor.
 */
package com.zenvitor.android.help_classes;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenvitor.android.common.authorize.PathWrapper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileStorage;
import com.zenvitor.android.servers.ThreadPools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class StoragePaths {

	private static StoragePaths instance = null;
	private String logsPath = null;
	private String tempPath = null;
	private String varInfoPath = null;
	private String varInfoPathUnchecked = null;
	private String devPath = null;
	private String flagsPath = null;
	private String imageCachePath = null;
	private String logcatPath = null;
	/**
	 * Set by refreshStorageState from the last external storage state seen.
	 */
	private boolean canRead = false;
	private boolean canWrite = false;
	private String storageState = null;
	private String filesPath = null;
	private String cachePath = null;

	public static boolean isWritable() {
		return getInstance().canWrite;
	}

	/**
	 * Recomputes the flags only when the state string changes: mounted gives read and write,
	 * read-only mounted gives read only, and anything else gives neither.
	 */
	private void refreshStorageState() {
		String state = Environment.getExternalStorageState();
		if (storageState == null || !storageState.equalsIgnoreCase(state)) {
			canWrite = canRead = false;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				canWrite = canRead = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				canWrite = false;
				canRead = true;
			} else {
				canWrite = canRead = false;
			}
			storageState = state;
		}
	}

	private StoragePaths() {
		refreshStorageState();
	}

	private static StoragePaths getInstance() {
		if (instance == null)
			instance = new StoragePaths();
		return instance;
	}

	public File getDatabaseFile() {
		return ProgramHelper.getProgramController().getDatabasePath("cmn");
	}

	/**
	 * Refreshes the storage state but keeps a path once found, so later storage changes do not
	 * move it. The external files dir is used only when storage is writable; otherwise, or when
	 * that dir is unavailable, the internal files dir is used.
	 */
	public static String getFilesPath() {
		getInstance().refreshStorageState();
		if (getInstance().filesPath == null) {
			if (StoragePaths.isWritable()) {
				File dir = ProgramHelper.getContext()
						.getExternalFilesDir(null);
				if (dir != null) {
					if (!dir.exists()) {
						try {
							dir.mkdir();
							// The path is recorded whether or not mkdir created the folder.
							getInstance().filesPath = dir.getAbsolutePath();
						} catch (Exception e) {
						}
					} else {
						getInstance().filesPath = dir.getAbsolutePath();
					}
				}
			}
			if (getInstance().filesPath == null) {
				File dir = ProgramHelper.getContext().getFilesDir();
				try {
					dir.mkdir();
				} catch (Exception e) {
				}
				if (dir != null) {
					getInstance().filesPath = dir.getAbsolutePath();
				}
			}
		}

		return getInstance().filesPath;
	}

	/**
	 * Unlike getFilesPath, this tries the external cache dir without checking writability, and
	 * falls back to the internal cache dir when it is null.
	 */
	public static String getCachePath() {
		getInstance().refreshStorageState();
		if (getInstance().cachePath == null) {
			File dir = ProgramHelper.getContext().getExternalCacheDir();
			if (dir != null) {
				dir.mkdir();
				getInstance().cachePath = dir.getAbsolutePath();
			}
			if (getInstance().cachePath == null) {
				File cacheDir = ProgramHelper.getContext().getCacheDir();
				if (cacheDir != null) {
					cacheDir.mkdir();
					getInstance().cachePath = cacheDir.getAbsolutePath();
				}
			}
		}

		return getInstance().cachePath;
	}

	// ************ STATIC METHODS ***********

	public static String getErrorLogPath() {
		return getInstance().getErrorLogFile();
	}

	public static String getLogcatPath() {
		return getInstance().getLogcatFile();
	}

	public static String getVarInfoPath() {
		return getInstance().getVarInfoFile();
	}

	public static String getDevPath() {
		return getInstance().getDevFile();
	}

	public static String getImageCachePath() {
		return getInstance().getImageCacheFile();
	}

	public static String getVarInfoPathLazy() {
		return getInstance().getVarInfoDirFile();
	}

	public static String getFlagsPath() {
		return getInstance().getFlagsFile();
	}

	public static String getTempPath() {
		return getInstance().getTempFile();
	}

	/**
	 * Creates the subfolder under the files path if needed; a failed mkdir is logged, but the path
	 * is still returned. With noMedia, the folder gets a no-media marker through PathWrapper.
	 */
	private String resolvePath(String name, boolean noMedia) {
		refreshStorageState();
		File pathFile = new File(getFilesPath(), name);
		if (!pathFile.exists()) {
			if (!pathFile.mkdir()) {
				Log.e("Pathes",
						String.format("getPathInStorage - %s", name));
			}
		}
		if (noMedia)
			PathWrapper.addNoMedia(pathFile);
		return pathFile.getAbsolutePath();
	}

	/**
	 * An existing log of 5 * 1024 * 1024 = 5,242,880 bytes or more is deleted, but only on the
	 * first call, since the path is cached afterwards.
	 */
	public String getErrorLogFile() {
		if (logsPath == null) {
			logsPath = resolvePath("Logs", false);
			logsPath = FilenameUtils.concat(logsPath, "errorLog.txt");
			File f = new File(logsPath);

			if (f.exists()) {
				long maxByteLength = 5 * 1024 * 1024;
				if ((f.length()) >= maxByteLength) {
					f.delete();
				}
			}
		}
		return logsPath;
	}

	/**
	 * Built as a child of the database file path, not the files path, and created with a no-media
	 * marker.
	 */
	public String getVarInfoFile() {
		if (varInfoPath == null) {
			File pathFile = new File(getDatabaseFile(), "varinfo");
			if (!pathFile.exists()) {
				if (!pathFile.mkdir()) {
					Log.e("Pathes", String.format(
							"getPathInStorage - %s", "varinfo"));
				}
			}

			PathWrapper.addNoMedia(pathFile);
			varInfoPath = pathFile.getAbsolutePath();
		}
		return varInfoPath;
	}

	/**
	 * Only computes the path under the files path; unlike getVarInfoFile, it creates nothing.
	 */
	public String getVarInfoDirFile() {
		if (varInfoPathUnchecked == null) {
			File pathFile = new File(getFilesPath(), "varinfo");
			varInfoPathUnchecked = pathFile.getAbsolutePath();
		}
		return varInfoPathUnchecked;
	}

	public String getFlagsFile() {
		if (flagsPath == null) {
			flagsPath = resolvePath("flags", true);
		}

		return flagsPath;
	}

	public String getImageCacheFile() {
		if (imageCachePath == null) {
			imageCachePath = resolvePath("cache_uil", true);
		}

		return imageCachePath;
	}

	public String getDevFile() {
		if (devPath == null) {
			devPath = resolvePath("dev", true);
		}

		return devPath;
	}

	/**
	 * Applies the same size check as the error log, for logcat.txt in the same Logs folder.
	 */
	public String getLogcatFile() {
		if (logcatPath == null) {
			logcatPath = resolvePath("Logs", false);
			logcatPath = FilenameUtils.concat(logcatPath, "logcat.txt");
			File f = new File(logcatPath);

			if (f.exists()) {
				long maxByteLength = 5 * 1024 * 1024;
				if ((f.length()) >= maxByteLength) {
					f.delete();
				}
			}
		}
		return logcatPath;
	}

	private String getTempFile() {
		if (tempPath == null) {
			tempPath = resolvePath("temp", true);
		}
		return tempPath;
	}

	/**
	 * pos > 0 keeps names that only start with a dot, so ".nomedia" stays as is, while "a.b.jpg"
	 * becomes "a.b". Null or empty input comes back unchanged.
	 */
	public static String stripExtension(String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			int pos = fileName.lastIndexOf(".");
			if (pos > 0) {
				fileName = fileName.substring(0, pos);
			}
		}
		return fileName;
	}

	/**
	 * A null profile does nothing; otherwise the trim runs on the shared executor or on the
	 * calling thread.
	 */
	public static void trimCache(final ProfileContext profile, boolean background) {
		if (profile == null)
			return;

		if (background) {
			ThreadPools.executor.execute(new Runnable() {
				@Override
				public void run() {
					(new CacheTrimmer()).trimToLimit(profile);
				}
			});
		} else {
			new CacheTrimmer().trimToLimit(profile);
		}
	}

	private static class CacheTrimmer {
		// Limit in megabytes
		private static final long LIMIT = 150;
		/**
		 * All exceptions are swallowed, so a failure stops the trim silently. Totals compare in
		 * whole megabytes by integer division: 150.9 MB rounds down to 150, which is not below
		 * 150, so trimming starts.
		 */
		public void trimToLimit(ProfileContext profile) {
			try {
				StoragePaths.deleteVarInfo();
				StoragePaths.clearTempDir();
				ProfileStorage media = profile.getMediaCache();
				StoragePaths.deleteRecursively(media.getTempDir());
				StoragePaths.deleteRecursively(media.getTemp());
				StoragePaths.deleteRecursively(media.getFlags());

				// Temp content is deleted before indexing, so only chat media, avatars, user media
				// and the image cache count toward the limit.
				FileIndex index = StoragePaths.indexFiles(media.getChatMedia());
				StoragePaths.indexFilesInto(index, media.getChatMediaDir());
				StoragePaths.indexFilesInto(index, media.getAvatars());
				StoragePaths.indexFilesInto(index, media.getUserMedia());
				StoragePaths.indexFilesInto(index, new File(getImageCachePath()));

				long total = index.getTotalSize();
				if ((total / (1024 * 1024)) < LIMIT)
					return;

				List<FileIndex.FileEntry> files = index.getFiles();
				// Oldest files are deleted first
				Collections.sort(files, new Comparator<FileIndex.FileEntry>() {
					@Override
					public int compare(FileIndex.FileEntry item1, FileIndex.FileEntry item2) {
						Date date1 = item1.getModified();
						Date date2 = item2.getModified();
						return date1.compareTo(date2);
					}
				});

				long deleted = 0;
				for (FileIndex.FileEntry file : files) {
					try {
						if (!file.isNoMedia() && file.deleteFile()) {
							deleted += file.getSize();
							// Stops once the remainder is under 150 * 1024 * 1024 = 157,286,400
							// bytes; .nomedia markers and files that fail to delete add nothing to
							// the count.
							if (((total - deleted) / (1024 * 1024)) < LIMIT)
								break;
						}
					} catch (Exception ex) {
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public static void clearTempDir() {
		try {
			File dir = new File(getTempPath());
			deleteRecursively(dir);
		} catch (Exception ex) {
		}
	}

	public static void deleteVarInfo() {
		try {
			File m = new File(getVarInfoPathLazy());
			if (m.exists()) {
				// File.delete removes this path only if it is a file or an empty directory.
				m.delete();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Deletes files throughout the tree but keeps every directory and every .nomedia marker, so
	 * the folder structure survives.
	 */
	public static void deleteRecursively(File dir) {
		try {
			if (dir != null && dir.exists() && dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					File file = new File(dir, children[i]);
					if (file.isDirectory()) {
						deleteRecursively(file);
						continue;
					}
					try {
						if (!file.getName().equals(".nomedia"))
							file.delete();
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					}
				}
			}
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
	}

	public static FileIndex indexFiles(File dir) {
		FileIndex index = new FileIndex();
		indexFilesInto(index, dir);
		return index;
	}

	/**
	 * Recurses into subfolders and adds only regular files; a null or non-directory argument adds
	 * nothing.
	 */
	private static void indexFilesInto(FileIndex index, File dir) {
		if (dir == null || !dir.isDirectory())
			return;

		for (File file : dir.listFiles()) {
			if (file.isFile())
				index.add(file);
			else
				indexFilesInto(index, file);
		}
	}

	/**
	 * Keeps a running byte total, increased at each add by the size the entry read when it was
	 * created.
	 */
	public static class FileIndex {
		private long totalSize;
		private List<FileEntry> files = new ArrayList<FileEntry>();

		public long getTotalSize() {
			return totalSize;
		}

		public void add(File file) {
			FileEntry entry = new FileEntry(file);
			files.add(entry);
			totalSize += entry.getSize();
		}

		public List<FileEntry> getFiles() {
			return files;
		}

		public class FileEntry {
			private File file;
			private long size;
			private Boolean noMedia;
			private Date modified;

			/**
			 * The size is read once here, while the no-media flag and modification date are read
			 * lazily on first use and then cached.
			 */
			public FileEntry(File file) {
				this.file = file;
				this.size = this.file.length();
			}

			public long getSize() {
				return size;
			}

			public Boolean isNoMedia() {
				if (noMedia == null)
					noMedia = file.getName().equals(".nomedia");
				return noMedia;
			}

			public Date getModified() {
				if (modified == null)
					modified = new Date(file.lastModified());
				return modified;
			}

			/**
			 * Returns false when the file is already gone, so the caller does not count its size.
			 */
			public boolean deleteFile() throws Exception {
				if (file.exists())
					return file.delete();
				return false;
			}
		}
	}
}
