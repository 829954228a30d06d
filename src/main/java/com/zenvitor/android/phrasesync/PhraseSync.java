package com.zenvitor.android.phrasesync;

import android.net.Uri;
import android.text.TextUtils;

import com.zenvitor.android.cache.PayloadPhrasesDbFactory;
import com.zenvitor.android.common.payloads.PayloadEntry;
import com.zenvitor.android.common.rest.request.RequestDownloadFile;
import com.zenvitor.android.common.rest.response.IStreamReader;
import com.zenvitor.android.common.rest.response.Response;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.rest.request.FileUploadRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Syncs the phrases database of a profile with the payload of the same id on the server. The
 * profile's payload entry names the uploaded file, its hash, schema revision and iteration; the
 * local state is the payload's SyncRecord in the chat settings.
 */
public class PhraseSync {
	private static final String KEY_HASH = "hash";
	private static final String KEY_REVISION = "revision";
	private static final String KEY_ITERATION = "iteration";
	private static final String KEY_PATH = "path";

	private final ProfileContext profile;
	private final int id;

	public PhraseSync(ProfileContext profile, int id) {
		this.profile = profile;
		this.id = id;
	}

	private ChatSettings getSettings() {
		return profile.getChatSettings();
	}

	private PhraseRecordStore.SyncRecord getRecord() {
		return getSettings().getPayloads().getState(id);
	}

	private PayloadEntry getServerEntry() {
		if (profile.getDetails() == null)
			return null;
		Map<String, PayloadEntry> payloads = profile.getDetails().getPrivateSocialPayloads();
		return payloads == null ? null : payloads.get(String.valueOf(id));
	}

	private String getServerHash() {
		PayloadEntry entry = getServerEntry();
		return entry == null ? "" : entry.getString(KEY_HASH, "");
	}

	private File getDatabaseFile() {
		return new PayloadPhrasesDbFactory(profile).getDatabaseFile();
	}

	/**
	 * Local changes wait to be pushed.
	 */
	public boolean isSyncNeeded() {
		return getRecord().hasChanges();
	}

	/**
	 * The server holds a payload that this device has neither pushed nor read.
	 */
	public boolean needsUpdate() {
		String serverHash = getServerHash();
		return !TextUtils.isEmpty(serverHash) && !serverHash.equals(getRecord().getSyncedHash());
	}

	/**
	 * Both sides changed since the last sync: the local data is neither replaced nor pushed until
	 * a forced sync sends it over the server's.
	 */
	public boolean needsFullSync() {
		return isSyncNeeded() && needsUpdate();
	}

	/**
	 * The schema revision of the server's payload, 0 when there is none.
	 */
	public int getServerVersion() {
		PayloadEntry entry = getServerEntry();
		return entry == null ? 0 : entry.getInt(KEY_REVISION, 0);
	}

	/**
	 * Replaces the local database file with the server's payload and takes over its state.
	 */
	public void downloadPhrases() throws IOException {
		PayloadEntry entry = getServerEntry();
		if (entry == null || TextUtils.isEmpty(entry.getString(KEY_PATH, "")))
			return;
		String url = Uri.parse(getSource().getServerConfig().getChatRoutes().getPayloadUrl()).buildUpon()
				.appendEncodedPath(entry.getString(KEY_PATH, ""))
				.build().toString();
		final File target = getDatabaseFile();
		final File temp = new File(target.getPath() + ".download");
		Response response = (Response) new RequestDownloadFile(url, new IStreamReader() {
			@Override
			public void readStream(InputStream stream, int totalCount) throws IOException {
				OutputStream out = new FileOutputStream(temp);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = stream.read(buffer)) > 0)
						out.write(buffer, 0, read);
				} finally {
					out.close();
				}
			}
		}, 0).execute();
		if (response == null || response.getStatus() != 200 || !temp.exists()) {
			temp.delete();
			throw new IOException("payload " + id + " not downloaded");
		}
		if (target.exists() && !target.delete() || !temp.renameTo(target))
			throw new IOException("payload " + id + " not stored");

		PhraseRecordStore.SyncRecord record = getRecord();
		record.setSyncedHash(entry.getString(KEY_HASH, ""));
		record.setRevision(entry.getInt(KEY_REVISION, 0));
		record.setIteration(entry.getInt(KEY_ITERATION, 0));
		getSettings().savePayloads();
	}

	/**
	 * Uploads the database and puts its payload entry into the update. Without force nothing is
	 * sent while a full sync is pending. Returns true when nothing was pending or the payload was
	 * put.
	 */
	public synchronized boolean trySync(boolean force, ProfileUpdate update) {
		PhraseRecordStore.SyncRecord record = getRecord();
		if (!record.hasChanges())
			return true;
		if (!force && needsFullSync())
			return false;
		try {
			File file = getDatabaseFile();
			if (!file.exists())
				return false;
			ProfileSource source = getSource();
			FileUploadRequest request = new FileUploadRequest(source, source.getServerConfig().getChatRoutes().getUploadUrl(), file, null);
			request.addField("payload", String.valueOf(id));
			Response response = (Response) request.execute();
			if (response == null || response.getStatus() != 200 || !response.hasBody())
				return false;
			String path = new String(response.getBody(), "UTF-8").trim();

			JSONObject json = new JSONObject();
			json.put(KEY_HASH, record.getCurrentHash());
			json.put(KEY_REVISION, record.getRevision());
			json.put(KEY_ITERATION, record.getIteration());
			json.put(KEY_PATH, path);
			Map<String, PayloadEntry> payloads = new HashMap<String, PayloadEntry>();
			if (update.getPrivateSocialPayloads() != null)
				payloads.putAll(update.getPrivateSocialPayloads());
			payloads.put(String.valueOf(id), PayloadEntry.fromJson(json));
			update.setPayloads(payloads);

			record.setSyncedHash(record.getCurrentHash());
			record.setCurrentHash("");
			getSettings().savePayloads();
			return true;
		} catch (IOException | JSONException e) {
			AppLogger.logUntaggedError(e);
			return false;
		}
	}

	private ProfileSource getSource() {
		return profile.getProfileSource();
	}
}
