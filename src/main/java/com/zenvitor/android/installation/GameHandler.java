/*
 * Imports presets for one entity type as game entries and game files while avoiding name clashes
 * with stored data. begin runs after FolderHandler.prepare and uses its entries to find each
 * preset's stored parent. Presets from the GAME content source are deferred to resolveGames, which
 * matches backups by guid and renames the others. save writes the GameEntry records, cleanup
 * stores the new game files and the links for every game file, and rollback updates the GameEntry
 * records. NameGenerator appends (1), (2) and so on until a name is free.
 */
package com.zenvitor.android.installation;

import com.zenvitor.android.chat.db.PresetDao;
import com.zenvitor.android.chat.db.ProxyGameCache;
import com.zenvitor.android.cache.db.shared.MergeCache.ItemType;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.HandlersConnector;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.GamePreset;
import com.zenvitor.android.entities.MediaPreset;
import com.zenvitor.android.entities.Preset;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.entries.CopyableEntry;
import com.zenvitor.android.entities.entries.ExtraEntry;
import com.zenvitor.android.entities.entries.ItemCounts;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.installation.ConflictResolutions.ConflictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class GameHandler extends InstallationHandler {

	public GameHandler(int entityType, HandlersConnector<InstallationHandler> connector, ProfileContext profile) {
		super(entityType, connector, profile);
		gameDao = profile.getSettings().getGameStore();
	}

	protected PresetDao getDao(){
		return getProfile().getSettings().getPresetStore();
	}
	
	/**
	 * Keyed by source preset id.
	 */
	private Map<Integer, GameEntry> entries = new HashMap<Integer, GameEntry>();
	/**
	 * allGames holds every resolved game file for the links; pendingGames holds only those not
	 * skipped, since skipped ones already exist.
	 */
	private List<GameFileEntry> allGames = new ArrayList<GameFileEntry>();
	private List<GameFileEntry> pendingGames = new ArrayList<GameFileEntry>();
	/**
	 * Fetched once in the constructor, unlike getDao, which reads the store on every call.
	 */
	private final ProxyGameCache gameDao;
	
	@Override
	public void begin(){
		List<Preset> list = getProfile().getSettings().getPlaces().loadPresets(entityType);
		if (list.size() == 0)
			return;
		
		entries = new HashMap<Integer, GameEntry>(EntityTypes.scaleToLevel(list.size()));
		// One generator serves every parent, so a name it has produced under one folder counts as
		// taken under all the others.
		NameGenerator generator = new NameGenerator();
		FolderHandler folderHandler =  connector.get(FolderHandler.class);
		List<GamePreset> deferrer = new ArrayList<GamePreset>();
		int lastParentId = 0;
		Map<String, SortableEntry> siblings = null;
		int parentId = -1;
		for (Preset preset : list){
			if (preset.getContentSource() == EntityTypes.ContentSource.GAME.ordinal()){
				GamePreset gamePreset = (GamePreset)preset;
				deferrer.add(gamePreset);
				continue;
			}
			
			GameEntry entry;
			// The parent lookup runs only when the parent id changes, so it relies on presets of
			// one parent arriving together.
			if (lastParentId != preset.getParentId()){
				lastParentId = preset.getParentId();
				FolderHandler.FolderEntry folder =  folderHandler.getEntry(preset.getParentId());
				// Only a skipped folder already exists in the store, so only then can same-named
				// siblings clash; a newly created folder starts empty.
				if (folder != null){
					parentId = folder.id;
					if (folder.getMode() == ConflictMode.SKIP)
						siblings = getDao().getByParentId(parentId);
					else
						siblings = null;
				}else{
					// -10 is the root parent id
					if (preset.getParentId() == -10){
						parentId = preset.getParentId();
						siblings = getDao().getByParentId(parentId);
					}else{
						// -1 marks an unknown parent, and the entry keeps the preset's own parent
						// id.
						parentId = -1;
						siblings = null;
					}
				}
			}
			if (siblings == null || siblings.size() == 0){
				entry = createEntry((MediaPreset)preset, null);
			}else{
				// Example: if the siblings already hold Chess, this preset becomes Chess(1) in
				// RENAME mode.
				generator.generate(siblings, preset.getName());
				String name = generator.isRenamed() ?  generator.getName() : null;
				entry = createEntry((MediaPreset)preset, name);
			}
			if (parentId != -1)
				entry.parentId = parentId;
			entries.put(preset.getId(), entry);
		}
		resolveGames(deferrer);
	}
	
	@Override
	public void save() throws DBaseException{
		if (entries.size() > 0)
			getDao().saveAll(entries.values());
	}
	
	@Override
	public void cleanup() throws DBaseException {
		if (pendingGames.size() > 0)
			gameDao.saveAll(pendingGames);
		
		if (allGames.size() > 0)
			getProfile().getSettings().getGameLinks().saveAll(allGames);
	}

	@Override
	public void rollback() {
		if (entries.size() > 0) {
			try {
				getDao().updateAll(entries.values());
			} catch (DBaseException e) {
				AppLogger.logUntaggedError(e);
			}
		}
	}

	private void resolveGames(List<GamePreset> list){
		if (list.size() == 0)
			return;
		
		// Stored games with a guid are matched by that guid; games without one only contribute
		// their names, which are compared ignoring case.
		Map<String, CopyableEntry> mapGuid = new HashMap<String, CopyableEntry>();
		Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (CopyableEntry game : gameDao.getAll()){
			if (!game.guid.isEmpty())
				mapGuid.put(game.guid, game);
			else
				names.add(game.getName());
		}
		NameGenerator generator = new NameGenerator();
		for (GamePreset preset : list){
			GameFileEntry entry;
			if (preset.isBackup()){
				String guid = preset.getGuid();
				if (guid == null || guid.isEmpty()){
					entry = createGame(preset, null);
				}else{
					CopyableEntry existing = mapGuid.get(guid);
					if (existing == null){
						// A backup with an unknown guid gets the (bk) suffix only when a stored
						// game without a guid has the same name, so Chess becomes Chess(bk); no
						// further numbering is tried.
						String newName = names.contains(preset.getName()) ? preset.getName() + "(bk)" : null;
						entry = createGame(preset, newName);
					}else
						entry = createSkippedGame(preset, existing);
				}
			}else{
				// Non-backup games are checked only against guid-less names and names this
				// generator has already produced.
				generator.generate(names, preset.getName());
				String newName = generator.isRenamed() ? generator.getName() : null;
				entry = createGame(preset, newName);
			}

			if (entry.getKind() != ConflictMode.SKIP)
				pendingGames.add(entry);
			allGames.add(entry);
		}
	}
	
	private GameEntry createEntry(MediaPreset folder, String rename){
		// A null rename keeps the preset's name in NORMAL mode; any other value becomes the name
		// in RENAME mode.
		ConflictMode mode = rename != null ? ConflictMode.RENAME : ConflictMode.NORMAL;
		GameEntry entry = new GameEntry(mode);
		entry.objectId = folder.getId();
		entry.productId = entityType;
		entry.parentId = folder.getParentId();
		entry.sortKey = folder.getPosition();
		entry.type = folder.getContentSource();
		entry.state = folder.getState();
		entry.name = rename == null ? folder.getName() : rename;
		entry.image = folder.label2;
		entry.playType = folder.getModeSettings().getMode().ordinal();
		entry.iconType = folder.getModeSettings().getId();
		return entry;
	}
	
	private GameFileEntry createGame(GamePreset preset, String rename){
		ConflictMode mode = rename != null ? ConflictMode.RENAME : ConflictMode.NORMAL;
		GameFileEntry entry = new GameFileEntry(mode);
		entry.objectId = preset.getId();
		entry.productId = entityType;
		entry.parentId= preset.getParentId();
		entry.sortKey = preset.getPosition();
		entry.type = preset.getContentSource();
		entry.state = preset.getState();
		entry.name = rename == null ? preset.getName() : rename;
		entry.image = preset.label2;
		entry.guid = preset.getGuid();
		return entry;
	}
	
	private GameFileEntry createSkippedGame(GamePreset preset, CopyableEntry existing){
		// Copies the stored game's fields, then points the entry at this preset and entity type.
		GameFileEntry entry = new GameFileEntry(existing, ConflictMode.SKIP);
		entry.objectId = preset.getId();
		entry.productId = entityType;
		return entry;
	}
	
	private static class NameGenerator {
		private boolean collision;
		private final StringBuilder name = new StringBuilder();
		private final TreeSet<String> sample = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

		protected NameGenerator() {
		}

		public void generate(Map<String, ?> set, String pattern) {
			// Only generated names go into sample, so a name accepted unchanged is not remembered.
			// Each round cuts the builder back to the pattern length and appends the next suffix.
			// With Chess and Chess(1) both taken, it tries (1) and then settles on Chess(2).
			collision = sample.contains(pattern) || set.get(pattern) != null;
			if (!collision)
				return;
			
			name.delete(0, name.length());
			name.append(pattern);
			int patternLength = pattern.length();
			int index = 1;
			do {
				name.delete(patternLength, name.length());
				name.append("(");
				name.append(index++);
				name.append(")");
			} while (sample.contains(name.toString()) || set.get(name.toString()) != null);
			String finalName = name.toString();
			sample.add(finalName);
		}

		public void generate(Set<String> set, String pattern) {
			// The same search as above, but it tests membership in a set instead of a non-null map
			// value.
			collision = sample.contains(pattern) || set.contains(pattern);
			if (!collision)
				return;
			
			name.delete(0, name.length());
			name.append(pattern);
			int patternLength = pattern.length();
			int index = 1;
			do {
				name.delete(patternLength, name.length());
				name.append("(");
				name.append(index++);
				name.append(")");
			} while (sample.contains(name.toString()) || set.contains(name.toString()));
			String finalName = name.toString();
			sample.add(finalName);
		}
		
		/**
		 * Reflects only the last generate call; getName is meaningful only when this is true.
		 */
		public boolean isRenamed() {
			return collision;
		}

		public String getName() {
			return name.toString();
		}
	}
	
	private static class GameEntry extends ExtraEntry implements ConflictResolutions {
		private final ConflictMode kind;
		private GameEntry(ConflictMode kind){
			this.kind = kind;
		}
	}

	/**
	 * getKind tells resolveGames whether the file is new or reuses a stored game.
	 */
	private static class GameFileEntry extends CopyableEntry implements ItemCounts, ConflictResolutions {
		private final ConflictMode kind;

		private GameFileEntry(ConflictMode kind) {
			this.kind = kind;
		}

		private GameFileEntry(CopyableEntry source, ConflictMode kind) {
			super(source);
			this.kind = kind;
		}

		public ConflictMode getKind() {
			return kind;
		}

		/**
		 * For skipped entries this is the id copied from the stored game.
		 */
		@Override
		public int getLocalId() {
			return id;
		}

		@Override
		public void setLocalId(int value) {
		}

		@Override
		public int getItemType() {
			return ItemType.GAME.value;
		}
	}
}
