/*
 * Model keyed by an AdvancedModel id and a HomeSection that wraps an optional ProfileSource entry
 * and forwards that entry's image-file events to a softly held CommentServerListener. Callers
 * register a loader with setLoader, call attachFileListener, and then receive onStart for every
 * start and onRemoteFile only for downloaded files. Later, releaseLoader detaches the loader
 * again. copyWithEntry produces a new model for a different entry. It also stores profile info,
 * settings, extras and a chat list set by callers.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.AuthStatus;
import com.zenvitor.android.entities.profile.HostSummary;
import com.zenvitor.android.entities.profile.TravelCount;
import com.zenvitor.android.entities.EntityTypes.HomeSection;
import com.zenvitor.android.servers.central.UserStatus;
import com.zenvitor.android.servers.chat.CommentServerListener;
import com.zenvitor.chat.model.TravelPlan;

import java.lang.ref.SoftReference;
import java.util.List;

public class RemoteFileModel extends AdvancedModel {
	private ProfileSource entry;
	private HomeSection dataSource;
	/**
	 * Starts with a null referent so getLoader returns null instead of throwing before any loader
	 * is set. The soft reference lets the loader be reclaimed, so every use must null-check.
	 */
	private SoftReference<CommentServerListener> serverRef = new SoftReference<CommentServerListener>(null);
	/**
	 * Forwards onStart unconditionally and onRemoteFile only when args.isDownloaded() is true, in
	 * each case to whatever loader is current at that moment.
	 */
	private FileImageListener fileListener = new FileImageListener() {

		@Override
		public void onStart() {
			super.onStart();
			CommentServerListener l = getLoader();
			if (l != null) {
				l.onStart();
			}
		}

		@Override
		public void onRemoteFile(RemoteFileArgs args) {
			super.onRemoteFile(args);
			if (args.isDownloaded()) {
				CommentServerListener l = getLoader();
				if (l != null) {
					l.onRemoteFile(args);
				}
			}
		}
	};

	private AuthStatus profileInfo;
	private TravelCount profileSettings;
	private HostSummary profileExtras;
	private List<TravelPlan> chatList;

	public RemoteFileModel(int id, HomeSection collection) {
		super(id);
		this.dataSource = collection;
	}

	/**
	 * Mutates and returns this so copyWithEntry can chain it onto a freshly built instance.
	 */
	private RemoteFileModel withEntry(ProfileSource entry) {
		this.entry = entry;
		return this;
	}

	public ProfileSource getEntry() {
		return entry;
	}

	/**
	 * With no entry, this and getEntryDescription return "" rather than null. getEntryDescription
	 * returns the entry's avatar URL.
	 */
	public String getEntryName() {
		return entry != null ? entry.getName() : "";
	}

	public String getEntryDescription() {
		return entry != null ? entry.getAvatarUrl() : "";
	}

	public void attachListener(UserStatus listener) {
		if (entry != null) {
			entry.addProfileListener(listener);
		}
	}

	/**
	 * Unlike attachListener, this dereferences entry without a check, so an entry must be set
	 * first.
	 */
	public void attachFileListener() {
		entry.addImageListener(fileListener);
	}

	public void setLoader(CommentServerListener loader) {
		this.serverRef = new SoftReference<CommentServerListener>(loader);
	}
	protected CommentServerListener getLoader() {
		return serverRef.get();
	}
	/**
	 * Clears only when the given loader is the current one, so releasing a stale loader does not
	 * drop a newer one. The argument must be non-null.
	 */
	public void releaseLoader(CommentServerListener loader) {
		if (loader.equals(serverRef.get())) {
			this.serverRef = new SoftReference<CommentServerListener>(null);
		}
	}

	/**
	 * The copy shares id and data source only. The loader, profile fields and chat list are not
	 * carried over, and this instance is left unchanged.
	 */
	public RemoteFileModel copyWithEntry(ProfileSource entry) {
		return new RemoteFileModel(getId(), getDataSource()).withEntry(entry);
	}

	public HomeSection getDataSource() {
		return dataSource;
	}

	/**
	 * This and getEntryItems require a non-null entry.
	 */
	public String getEntryKey() {
		return entry.getStatusText();
	}

	public List<CountryItem> getEntryItems() {
		return entry.getTags();
	}

	public AuthStatus getProfileInfo() {
		return profileInfo;
	}

	public void setProfileInfo(AuthStatus profileInfo) {
		this.profileInfo = profileInfo;
	}

	public TravelCount getProfileSettings() {
		return profileSettings;
	}

	public void setProfileSettings(TravelCount profileSettings) {
		this.profileSettings = profileSettings;
	}

	public HostSummary getProfileExtras() {
		return profileExtras;
	}

	public void setProfileExtras(HostSummary profileExtras) {
		this.profileExtras = profileExtras;
	}

	public List<TravelPlan> getChatList() {
		return chatList;
	}

	public void setChatList(List<TravelPlan> chatList) {
		this.chatList = chatList;
	}
}
