/*
 * Runs a background sync for the current profile once both refresh and commit have been called, in
 * either order. The task reads the profile's stored sync flags and runs only the steps whose bits
 * are not yet set: contacts, privacy, and friends once privacy is set. It then writes the added
 * bits back through SessionManager.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.ChatRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ProfileSyncManager extends ProfileHolder implements ChatRepository {
	/**
	 * Each counter moves from 0 to 1 once, and compareAndSet turns every later refresh or commit
	 * call into a no-op.
	 */
	private AtomicInteger m_contacts = new AtomicInteger(0);
	private AtomicInteger m_profile = new AtomicInteger(0);

	public ProfileSyncManager(ProfileContext u) {
		super(u);
	}


	@Override
	public synchronized void refresh() {
		if (m_profile.compareAndSet(0, 1))
			scheduleSync();
	}

	public synchronized void commit() {
		if (m_contacts.compareAndSet(0, 1))
			scheduleSync();
	}
	
	
	private void scheduleSync() {
		// Both counters must be set, so whichever of refresh and commit comes second triggers the
		// sync.
		if (m_profile.get() <= 0 || m_contacts.get() <= 0)
			return;

		// Flags are read on the calling thread and the background task works from this snapshot.
		final ViewFlags flags = new ViewFlags(currentProfile().getSyncFlags());
		if (flags.hasSevenFlag())
			return;
		
		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					runSync(flags);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}			
		});
	}

	private void runSync(ViewFlags flags) {
		// Steps contribute bit 1 for contacts, 2 for privacy and 4 for friends; the friends check
		// runs only when hasFlags(2) holds and hasFlags(4) does not.
		int otherFlags = 0;
		if (!flags.hasFlags(1)) 
			otherFlags |= syncContacts();
		if (!flags.hasFlags(2))
			otherFlags |= checkPrivacyFlag();
		if (flags.hasFlags(2) && !flags.hasFlags(4))
			otherFlags |= checkFriendFlag();
		
		// The new bits are ORed onto the previous flags, so a previous value of 1 plus a new 2
		// saves 3; nothing is saved when no step added a bit.
		if (otherFlags != 0)
			saveFlags(otherFlags | flags.getFlags());
	}


	private ProfileDetails currentProfile() {
		return getProfile2().getProfileDetails();
	}

	private void saveFlags(int otherFlags) {
		ProfileUpdate pu = SessionManager.wrapItem(currentProfile());
		if (pu != null) {
			pu.setSyncFlags(otherFlags);
			SessionManager.updateItem(pu);
		}
	}


	private synchronized int syncContacts() {
		try {
			List<ChatMember> contacts = getProfile2().getContactsManager().getContacts(currentProfile().getChatUserId());
			// An empty contact list skips the link update but still counts as success and returns
			// 1.
			if (!contacts.isEmpty()) {
				List<Integer> cntctLinks = new ArrayList<Integer>();
				for (ChatMember c : contacts)
					cntctLinks.add(c.getId());
				
				Set<Integer> links = new HashSet<Integer>(getProfile2().getContactsManager().getLinks(cntctLinks));
				getProfile2().getContactsManager().getCloudContacts().update(links);
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			// Any failure returns 0, so bit 1 stays unset in the saved flags.
			return 0;
		}
		return 1;
	}

	private synchronized int checkPrivacyFlag() {
		try {
			// Returns 2 only when checkPrivacy is true; a false result or an exception leaves the
			// bit unset.
			if (getProfile2().getPrivacyService().getStatus().checkPrivacy())
				return 2;
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return 0;
	}
	
	private synchronized int checkFriendFlag() {
		try {
			if (getProfile2().getPrivacyService().getStatus().checkFriends())
				return 4;
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return 0;
	}
	
}
