/*
 * Imports folders for one entity type and merges them into the stored folder tree. prepare groups
 * the sorted source folders by parent id and walks down from the root. Under a known parent, a
 * stored folder with the same name is reused as a SKIP entry; otherwise a NORMAL entry is created,
 * and course-owned folders are always new. save inserts the non-skipped entries and remaps their
 * parents, cleanup writes sort keys and folder links for every entry, and rollback updates the
 * non-skipped ones. GameHandler reads the result through getEntry.
 */
package com.zenvitor.android.installation;

import com.zenvitor.android.chat.db.ProxyFolderRepository;
import com.zenvitor.android.cache.db.shared.MergeCache.ItemType;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.HandlersConnector;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.OwnedEntity;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.entries.DefaultEntry;
import com.zenvitor.android.entities.entries.ItemCounts;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.installation.ConflictResolutions.ConflictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderHandler extends InstallationHandler {

	public FolderHandler(int entityType, HandlersConnector connector, ProfileContext profile) {
		super(entityType, connector, profile);
	}
	
	/**
	 * Keyed by source folder id, so child folders and other handlers find entries by the id they
	 * had in the import.
	 */
	private Map<Integer, FolderEntry> entries = new HashMap<Integer, FolderEntry>();
	
	protected ProxyFolderRepository getStore(){
		return getProfile().getSettings().getFolderStore();
	}
	
	@Override
	public void prepare(){
		List<OwnedEntity> folders = getProfile().getSettings().getReviews().getSorted(entityType);
		if (folders.size() == 0)
			return;
		
		entries = new HashMap<Integer, FolderEntry>(EntityTypes.scaleToLevel(folders.size()));
		Map<Integer, List<OwnedEntity>> map = new HashMap<Integer, List<OwnedEntity>>();
		// 0 means no group has started yet. Each run of equal parent ids in the sorted list
		// becomes one list in map; a later run with the same parent id replaces the earlier list.
		int lastParentId = 0;
		List<OwnedEntity> lastParent = new ArrayList<OwnedEntity>();
		for (OwnedEntity folder : folders){
			// Course-owned folders are not placed in the tree and never merge with stored folders.
			if (folder.getOwner() == EntityTypes.SourceType.COURSE.flag){
				FolderEntry entry = createEntry(folder);
				entries.put(folder.getId(), entry);
				continue;
			}
			
			if (lastParentId != folder.getParentId()){
				if (lastParentId != 0){
					map.put(lastParentId, lastParent);
					lastParent = new ArrayList<OwnedEntity>();
				}
				lastParentId = folder.getParentId();
			}
			lastParent.add(folder);
		}
		if (lastParentId != 0)
			map.put(lastParentId, lastParent);
		
		// -10 is the root parent id
		buildTree(-10, map.get(-10), map);
		map.clear();
	}
	
	/**
	 * location is the stored id of the parent level, or null once the parent is new; only a known
	 * location can already hold folders with the same name.
	 */
	private void buildTree(Integer location, List<OwnedEntity> folders, Map<Integer, List<OwnedEntity>> map) {
		if (folders == null)
			return;
		
		if (location != null){
			// Stored children keyed by name. A match reuses the stored folder, and recursion
			// continues inside it so nested folders keep merging level by level. A folder with no
			// match passes null, so its whole subtree is created as new. Example: importing
			// Root/A/B when the stored Root already has A makes A a SKIP entry with A's stored id,
			// and B is then checked against A's stored children.
			Map<String, SortableEntry> children = getStore().getByParentId(location);
			for (OwnedEntity folder : folders){
				FolderEntry entry;
				Integer parentId = null;
				if (children.size() > 0){
					SortableEntry sale = children.get(folder.getName());
					if (sale != null){
						entry = createSkippedEntry(folder, sale);
						parentId = sale.getId();
						entry.id = parentId;
					}else{
						entry = createEntry(folder);
					}
				}else{
					entry = createEntry(folder);
				}
				entries.put(folder.getId(), entry);
				buildTree(parentId, map.get(folder.getId()), map);
			}
		}else{
			for (OwnedEntity folder : folders){
				FolderEntry entry = createEntry(folder);
				entries.put(folder.getId(), entry);
				buildTree(null, map.get(folder.getId()), map);
			}
		}
	}
	
	/**
	 * Parent ids are remapped only after the insert, from the parent's source id to that entry's
	 * id. A parent outside this import leaves the id unchanged.
	 */
	@Override
	public void save() throws DBaseException{
		if (entries.size() == 0)
			return;
		
		// Skipped folders already exist, so they are left out of the insert but stay in entries
		// for the parent remap that follows.
		List<FolderEntry> list = new ArrayList<FolderEntry>(entries.size());
		for (FolderEntry folder : entries.values())
			if (folder.getMode() != ConflictMode.SKIP)
				list.add(folder);
		
		getStore().insertAll(list);
		for (FolderEntry folder : list){
			FolderEntry spare = entries.get(folder.getParentId());
			if (spare != null)
				folder.parentId = spare.id;
		}
	}
	
	@Override
	public void cleanup() throws DBaseException {
		// Includes skipped entries, so sort keys and links are also written for merged folders.
		if (entries.size() > 0) {
			getStore().updateSortKeys(entries.values());
			getProfile().getSettings().getFolderLinks().saveAll(entries.values());
		}
	}

	@Override
	public void rollback() {
		if (entries.size() > 0) {
			List<FolderEntry> list = new ArrayList<FolderEntry>(entries.size());
			for (FolderEntry folder : entries.values())
				if (folder.getMode() != ConflictMode.SKIP)
					list.add(folder);

			// Failures are logged rather than thrown, so rollback itself never raises.
			try {
				getStore().updateAll(list);
			} catch (DBaseException e) {
				AppLogger.logUntaggedError(e);
			}
		}
	}

	private FolderEntry createEntry(OwnedEntity folder){
		FolderEntry entry = new FolderEntry(ConflictMode.NORMAL);
		entry.productId = entityType;
		entry.objectId = folder.getId();
		entry.parentId= folder.getParentId();
		entry.sortKey = folder.getPosition();
		entry.type = folder.getOwner();
		entry.state = folder.getState();
		entry.name = folder.getName();
		entry.image = folder.label2;
		return entry;
	}
	
	private FolderEntry createSkippedEntry(OwnedEntity folder, SortableEntry sale){
		// Only identity fields are set; the stored folder keeps its own name, order and state.
		FolderEntry entry = new FolderEntry(ConflictMode.SKIP);
		entry.id = sale.getId();
		entry.objectId = folder.getId();
		entry.productId = entityType;
		entry.parentId = folder.getParentId();
		entry.type = folder.getOwner();
		entry.image = folder.label2;
		return entry;
	}

	/**
	 * Returns null for ids that are not part of this import; only filled after prepare.
	 */
	public FolderEntry getEntry(int id){
		return entries.get(id);
	}

	/**
	 * Carries the conflict mode alongside the stored fields; the mode is fixed when the entry is
	 * created.
	 */
	public static class FolderEntry extends DefaultEntry implements ItemCounts, ConflictResolutions {
		final ConflictMode mode;

		private FolderEntry(ConflictMode mode){
			this.mode = mode;
		}

		public ConflictMode getMode() {
			return mode;
		}

		/**
		 * Returns the id field, which holds the stored folder's id for skipped entries.
		 */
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
			return ItemType.FOLDER.value;
		}
	}
}
