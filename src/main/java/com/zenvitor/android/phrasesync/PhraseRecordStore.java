package com.zenvitor.android.phrasesync;

import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sync state of the stored phrase payloads, one record per payload id, kept in the chat settings
 * as JSON.
 */
public class PhraseRecordStore {
	private final Map<Integer, SyncRecord> records = new TreeMap<Integer, SyncRecord>();

	/**
	 * Empty or unreadable text gives an empty store.
	 */
	public static PhraseRecordStore parse(String json) {
		PhraseRecordStore store = new PhraseRecordStore();
		if (json == null || json.isEmpty())
			return store;
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				store.records.put(Integer.valueOf(key), SyncRecord.fromJson(obj.getJSONObject(key)));
			}
		} catch (JSONException | NumberFormatException e) {
			AppLogger.logUntaggedError(e);
		}
		return store;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			for (Map.Entry<Integer, SyncRecord> entry : records.entrySet())
				obj.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
		} catch (JSONException e) {
			AppLogger.logUntaggedError(e);
		}
		return obj;
	}

	/**
	 * The record of the given payload; a new, unchanged one when none is stored yet.
	 */
	public synchronized SyncRecord getState(int id) {
		SyncRecord record = records.get(id);
		if (record == null) {
			record = new SyncRecord();
			records.put(id, record);
		}
		return record;
	}

	public static class SyncRecord {
		private String currentHash = "";
		private String syncedHash = "";
		private int revision;
		private int iteration;

		/**
		 * A local change is pending from the moment a hash marks it until it is synced.
		 */
		public boolean hasChanges() {
			return currentHash != null && !currentHash.isEmpty();
		}

		public void setCurrentHash(String currentHash) {
			this.currentHash = currentHash;
		}

		public String getCurrentHash() {
			return currentHash;
		}

		/**
		 * The hash of the payload last pushed to or read from the server.
		 */
		public String getSyncedHash() {
			return syncedHash;
		}

		public void setSyncedHash(String syncedHash) {
			this.syncedHash = syncedHash;
		}

		public int getRevision() {
			return revision;
		}

		public void setRevision(int revision) {
			this.revision = revision;
		}

		public int getIteration() {
			return iteration;
		}

		public void setIteration(int iteration) {
			this.iteration = iteration;
		}

		/**
		 * A hash for a new change: the current time in milliseconds.
		 */
		public static String formatTimestamp() {
			return Long.toString(System.currentTimeMillis());
		}

		JSONObject toJson() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("hash", currentHash);
			obj.put("synced", syncedHash);
			obj.put("revision", revision);
			obj.put("iteration", iteration);
			return obj;
		}

		static SyncRecord fromJson(JSONObject obj) {
			SyncRecord record = new SyncRecord();
			record.currentHash = obj.optString("hash", "");
			record.syncedHash = obj.optString("synced", "");
			record.revision = obj.optInt("revision");
			record.iteration = obj.optInt("iteration");
			return record;
		}
	}
}
