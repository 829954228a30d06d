package com.zenvitor.android.chat.db;

import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.entities.EntityTypes;

/**
 * Store of the profile's entries in the local database; Type names the kind of entity an entry
 * refers to.
 */
public class EntryKind extends BaseProvider {

	public enum Type {
		WORD(EntityTypes.ItemType.WORD);

		public final String id;

		Type(EntityTypes.ItemType itemType) {
			this.id = String.valueOf(itemType.ordinal());
		}
	}

	public EntryKind(DbFactoryProvider provider) {
		super(provider);
	}

	@Override
	protected Table getTable() {
		return TableHolder.entriesTable;
	}
}
