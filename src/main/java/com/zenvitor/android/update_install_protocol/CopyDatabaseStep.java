/*
 * Protocol step 4 moves the last user's database directory contents from the name built with
 * version 3 to the name built with version 4, then deletes the old directory. Plain files whose
 * names contain "local.db" stay behind. Sibling directories holding such an entry are removed. A
 * static flag lets the body run at most once per process. A failure while moving files ends the
 * step with a PatchException, while failures in the cleanup deletes are only logged.
 */
package com.zenvitor.android.update_install_protocol;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.ProfileStorage;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("FieldCanBeLocal")
class CopyDatabaseStep implements PatchStep {

	/**
	 * Set to 1 by the first apply call and not reset here, so later calls on any instance return
	 * without doing anything.
	 */
	private static final AtomicInteger running = new AtomicInteger(0);

	@Override
	public void apply(Object o) throws PatchException {
		if (running.compareAndSet(0, 1)) {
			try {
				String lastUserId = AppConfig.instance.getLastUserId();
				if (!StringHelper.isEmpty(lastUserId)) {
					// The source uses the previous version's name: version 4 reads from the name
					// built with 3 and writes to the name built with 4.
					String sSourceDataDir = ProfileStorage.buildDatabaseName(lastUserId, getVersion() - 1);
					ProgramController pc = ProgramHelper.getProgramController();
					File oSourceFile = pc.getDatabasePath(sSourceDataDir);
					File oDestFile = pc.getDatabasePath(ProfileStorage.buildDatabaseName(lastUserId, getVersion()));

					if (oSourceFile.exists()) {
						File[] aFiles = oSourceFile.listFiles(new FileFilter() {
							@Override
							public boolean accept(File f) {
								// Directories are always accepted, even when their name contains
								// "local.db"; only plain files with that fragment stay in the
								// source.
								if (f.isDirectory())
									return true;
								return !f.getName().contains("local.db");
							}
						});
						for (File f : aFiles) {
							if(f.isDirectory()) {
								// A directory failure is logged and, like a plain-file
								// failure, ends the whole step.
								try {
									org.apache.commons.io.FileUtils.moveDirectoryToDirectory(f, oDestFile, true);
								} catch (Exception e) {
									AppLogger.logUntaggedError(e);
									throw e;
								}
							}else
								org.apache.commons.io.FileUtils.moveToDirectory(f, oDestFile, true);
						}

						try {
							File[] aFilesToRemove = oSourceFile.getParentFile().listFiles(new FileFilter() {
								@Override
								public boolean accept(File f1) {
									// If "local.db" files were left in the source, the source
									// itself matches this filter and is deleted here.
									return directoryContains(f1, "local.db") && !f1.getName().equals(oDestFile.getName());
								}
							});

							for(File f : aFilesToRemove)
								org.apache.commons.io.FileUtils.forceDelete(f);
						}catch (Exception ex){
							AppLogger.logUntaggedError(ex);
						}
					}

					// Runs even when the source did not exist; a failure is only logged and does
					// not fail the step.
					try {
						org.apache.commons.io.FileUtils.forceDelete(oSourceFile);
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					}
				}
			} catch (Exception e) {
				// Rethrown as PatchException, so UpdateTask stops before recording protocol 4.
				AppLogger.logUntaggedError(e);
				throw new PatchException();
			}
		}
	}

	@Override
	public int getVersion() {
		return 4;
	}

	private static boolean directoryContains(File f, String sPartialName){
		if (!f.isDirectory())
			return false;
		File[] aFiles = f.listFiles();
		for(File o : aFiles){
			if (o.getName().contains(sPartialName))
				return true;
		}
		return false;
	}

}
