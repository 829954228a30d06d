/*
 * Protocol step 3 reads the last user's profile from the database named with version -1. It moves
 * that database's files into the directory named from the profile's user id and version 3, then
 * writes the profile into the new database and deletes the old directory. Nothing happens when no
 * last user id is stored or no profile is found. A static flag lets the body run at most once per
 * process. Failures outside the cleanup, endpoint and final-delete blocks end the step with a
 * PatchException.
 */
package com.zenvitor.android.update_install_protocol;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.cache.LocalDbFactory;
import com.zenvitor.android.data.factory.connections.DataConnection;
import com.zenvitor.android.data.factory.connections.InfoConnection;
import com.zenvitor.android.data.factory.connections.LocationConnection;
import com.zenvitor.android.data.factory.connections.MediaConnection;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.entities.profile.ConnectionRegistry;
import com.zenvitor.android.entities.profile.ProfileStorage;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("FieldCanBeLocal")
public class MoveDatabaseStep implements PatchStep {

	/**
	 * Set to 1 on the first call and not reset here, so repeated apply calls do nothing.
	 */
	private static final AtomicInteger running = new AtomicInteger(0);

	@Override
	public void apply(Object o) throws PatchException {
		if (running.compareAndSet(0, 1)) {
			try {
				AppConfig oSettings = AppConfig.instance;

				String lastUserId = oSettings.getLastUserId();
				if (!StringHelper.isEmpty(lastUserId)) {
					// Version -1 makes getDataDir return the source name, which serves both as the
					// connection target for reading the profile and as the directory to move from.
					UserConnections userConnections = new UserConnections(lastUserId, -1);
					String sSourceDataDir = userConnections.getDataDir();
					UserRepository userRepository = new UserRepository(null);

					LocalDbFactory factory = new LocalDbFactory(userConnections);
					ProfileView profile = userRepository.getUser(lastUserId, factory.createConnection(sSourceDataDir));

					// A null result skips every move, save and delete below, and apply still
					// returns normally.
					if (profile != null) {
						userConnections.removeConnection(-2);

						//Move files
						ProgramController pc = ProgramHelper.getProgramController();
						File oSourceFile = pc.getDatabasePath(sSourceDataDir);
						// The destination uses the user id read from the profile, not lastUserId,
						// together with version 3.
						File oDestFile = pc.getDatabasePath(ProfileStorage.buildDatabaseName(profile.getUserId(), getVersion()));

						if (oSourceFile.exists()) {
							File[] aFiles = oSourceFile.listFiles(new FileFilter() {
								@Override
								public boolean accept(File f) {
									// Names containing "local.db" stay behind; everything else is
									// moved by FileUtils.moveToDirectory into the destination.
									return !f.getName().contains("local.db");
								}
							});

							// moveToDirectory creates the destination when absent because its last
							// argument is true; a failure here reaches the outer catch and fails
							// the step.
							for (File f : aFiles)
								org.apache.commons.io.FileUtils.moveToDirectory(f, oDestFile, true);

							try {
								// Sibling directories that hold a "local.db" entry, other than the
								// destination, go to FileUtils.forceDelete. Failures here are only logged.
								File[] aFilesToRemove = oSourceFile.getParentFile().listFiles(new FileFilter() {
									@Override
									public boolean accept(File f1) {
										return directoryContains(f1, "local.db") && !f1.getName().equals(oDestFile.getName()) ;
									}
								});

								for(File f : aFilesToRemove)
									org.apache.commons.io.FileUtils.forceDelete(f);
							}catch (Exception ex){
								AppLogger.logUntaggedError(ex);
							}

						}

						try{
							// Writes back the stored value; if reading or writing throws, the
							// endpoint is set to "" and the step goes on.
							oSettings.setCentralEndpoint(oSettings.getCentralEndpoint());
						}catch (Exception ex){
							oSettings.setCentralEndpoint("");
							AppLogger.logUntaggedError(ex);
						}

						//Store user
						UserConnections connectionRegistry = new UserConnections(profile.getUserId(), getVersion());
						new UserRepository(null).saveUser(profile, new LocalDbFactory(connectionRegistry).createConnection());
						connectionRegistry.removeConnection(-2);

						//Delete source directory
						try {
							// Deleted last, after the profile has been saved; a failure is only
							// logged.
							org.apache.commons.io.FileUtils.forceDelete(oSourceFile);
						}catch (Exception ex){
							AppLogger.logUntaggedError(ex);
						}
					}
				}
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
				throw new PatchException();
			}
		}
	}

	/**
	 * Checks only the direct children of f, not nested ones, and returns false for any
	 * non-directory.
	 */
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

	@Override
	public int getVersion() {
		return 3;
	}

	/**
	 * Supplies only the data directory name built from userId and version; every other getter
	 * returns null.
	 */
	private static class UserConnections extends ConnectionRegistry implements DbFactoryProvider {

		private final String userId;
		private final int version;

		public UserConnections(String sUserId, int v) {
			userId = sUserId;
			version = v;
		}

		@Override
		public String getDataDir() {
			return ProfileStorage.buildDatabaseName(userId, version);
		}
		@Override
		public String getUserDir() {
			return null;
		}

		@Override
		public String getTempDir() {
			return null;
		}

		@Override
		public InfoConnection getInfoConnection() {
			return null;
		}

		@Override
		public DataConnection getDataConnection() {
			return null;
		}

		@Override
		public LocationConnection getLocationConnection() {
			return null;
		}

		@Override
		public MediaConnection getMediaConnection() {
			return null;
		}
	}
}
