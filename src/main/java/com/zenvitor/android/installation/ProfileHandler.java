/*
 * Imports preset profiles for one entity type and merges them with stored profiles by name. begin
 * pairs each preset with a stored profile that has the same name, ignoring case, and makes a SKIP
 * entry that keeps the stored id. A preset with no match gets a NORMAL entry. save stores the new
 * entries and writes links for all of them, while prepare and cleanup do nothing.
 */
package com.zenvitor.android.installation;

import com.zenvitor.android.chat.db.ProxyOverriderDao;
import com.zenvitor.android.cache.db.shared.MergeCache.ItemType;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.HandlersConnector;
import com.zenvitor.android.entities.PresetProfile;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.entries.ExtendedEntry;
import com.zenvitor.android.entities.entries.ItemCounts;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.installation.ConflictResolutions.ConflictMode;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ProfileHandler extends InstallationHandler {
	
	public ProfileHandler(int entityType, HandlersConnector<InstallationHandler> connector, ProfileContext profile) {
		super(entityType, connector, profile);
	}

	private List<ProfileEntry> entries = new ArrayList<ProfileEntry>();

	protected ProxyOverriderDao getDao(){
		return getProfile().getSettings().getProfileStore();
	}
	
	@Override
	public void begin(){
		List<PresetProfile> list = getProfile().getSettings().getHobbies().loadPresetsByParent(entityType);
		if (list.size() <= 0)
			return;
		
		//load all existed
		List<ExtendedEntry> all = getDao().getAll();
		// Keys ignore case, so Work and work match; if two stored profiles differ only in case,
		// the later one in the list wins.
		TreeMap<String, ExtendedEntry> mapName = new TreeMap<String, ExtendedEntry>(String.CASE_INSENSITIVE_ORDER);
		for (ExtendedEntry entry : all)
			mapName.put(entry.getName(), entry);
		
		for (PresetProfile preset : list){
			ExtendedEntry sale = mapName.get(preset.getName());
			ProfileEntry entry;
			if (sale == null)
				entry = createEntry(preset);
			else
				entry = createSkippedEntry(preset, sale);
			
			entries.add(entry);
		}
	}
	
	@Override
	public void prepare(){
		
	}
	
	@Override
	public void save() throws DBaseException{
		if (entries.size() > 0){
			List<ProfileEntry> list = new ArrayList<ProfileEntry>();
			for (ProfileEntry entry : entries)
				if (entry.getKind() != ConflictMode.SKIP)
					list.add(entry);
			
			// Skipped profiles already exist and are left out of the insert, but links are still
			// saved for them so each preset points at the stored profile.
			getDao().saveAll(list);
			getProfile().getSettings().getProfileLinks().saveAll(entries);
		}
	}
	
	@Override
	public void cleanup(){
		
	}
	
	private ProfileEntry createEntry(PresetProfile profile){
		ProfileEntry entry = new ProfileEntry(ConflictMode.NORMAL);
		entry.productId = entityType;
		entry.objectId = profile.getId();
		entry.parentId = profile.getParentId();
		entry.sortKey = profile.getPosition();
		entry.type = profile.getSourceType();
		entry.state = profile.getState();
		entry.name = profile.getName();
		return entry;
	}
	
	private ProfileEntry createSkippedEntry(PresetProfile profile, SortableEntry sale){
		// Only identity fields are copied; the stored profile keeps its name, order and state.
		ProfileEntry entry = new ProfileEntry(ConflictMode.SKIP);
		entry.id = sale.getId();
		entry.objectId = profile.getId();
		entry.productId = entityType;
		entry.parentId = profile.getParentId();
		entry.type = profile.getSourceType();
		return entry;
	}
	
	private static class ProfileEntry extends ExtendedEntry implements ItemCounts, ConflictResolutions {

		private final ConflictMode kind;

		private ProfileEntry(ConflictMode mode){
			this.kind = mode;
		}

		public ConflictMode getKind() {
			return kind;
		}

		@Override
		public int getLocalId() {
			return id;
		}

		/**
		 * Intentionally does nothing; id changes only through the field.
		 */
		@Override
		public void setLocalId(int value) {
		}

		@Override
		public int getItemType() {
			return ItemType.PROFILE.value;
		}
	}
}
