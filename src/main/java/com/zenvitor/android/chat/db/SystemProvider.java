/*
 * Reads rows of the TSystem table into TypedEntity objects. The table definition is built once as
 * a static SystemTable and reported through getTable. readEntry, mapEntry and the static
 * SystemEntryBuilder all end in createEntity; the builder then passes the result through a
 * FolderItemBuilder to get a ProfileEntity. The SQL strings select by id, by type, and ids by type
 * with a row limit.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;

import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.entities.ProfileEntity;
import com.zenvitor.android.entities.TypedEntity;
import com.zenvitor.android.entities.builder.FolderItemBuilder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.entries.SortableEntry;

public class SystemProvider extends EntryRepository{

	private static final SystemTable systemTable = SystemTable.createTable("TSystem");
	private static final String selectByIdSql = String.format("SELECT %s FROM %s WHERE _id=?", systemTable, systemTable.getTableName());
	private static final String selectByTypeSql = String.format("SELECT %s FROM %s WHERE type=?", systemTable, systemTable.getTableName());
	/**
	 * Two placeholders: the type, then the maximum row count for LIMIT.
	 */
	private static final String selectIdsByTypeSql = String.format("SELECT _id FROM %s WHERE type=? LIMIT ?", systemTable.getTableName());
	
	private static final SystemEntryBuilder systemBuilder = new SystemEntryBuilder();

	/**
	 * Columns at indexes 1 to 9, with no parent id, statistics, tag or text columns, so positions
	 * differ from EntityTable's; TSystem rows must be read with these Column objects.
	 */
	private static class SystemTable extends BaseTable {
		public final Column globalTypeColumn = new Column("global_type", 1);       //	assinatura global do objecto
		public final Column sortKeyColumn = new Column("sort_key", 2);             //	posicao da entidade na lista
		public final Column typeColumn = new Column("type", 3);
		public final Column stateColumn = new Column("state", 4);                  //	estado de visualização
		public final Column nameColumn = new Column("name", 5);                    //	nome ou identificador unico
		public final Column parametersColumn = new Column("parameters", 6);        //	json
		public final Column creationDateColumn = new Column("creation_date", 7);
		public final Column lastModifiedColumn = new Column("last_modified", 8);
		public final Column versionColumn = new Column("version", 9);              //  versao do conteudo 
		
		private SystemTable(String sTableName) {
			super(sTableName);
		}

		private static SystemTable createTable(String sTableName) {
			SystemTable props = new SystemTable(sTableName);
			initColumns(props);
			return props;
		}
	}	
	
	public SystemProvider(ProfileContext profileContext) {
		super(profileContext);
	}
	
	@Override
	protected Table getTable() {
		return getSystemTable();
	}
	
	@Override
	protected SortableEntry readEntry(Cursor cursor, IDbContext dbContext) {
		return mapEntry(cursor, dbContext);
	}
	
	/**
	 * createEntity builds the TypedEntity, and FolderItemBuilder.build turns it into the
	 * ProfileEntity this returns.
	 */
	private static class SystemEntryBuilder implements IEntryBuilder {
		private final FolderItemBuilder builderFolder = new FolderItemBuilder();
		@Override
		public Object build(Cursor cursor, IDbContext dbContext) {
			return readEntity(cursor, dbContext);
		}

		public ProfileEntity readEntity(Cursor cursor, IDbContext dbContext) {
			return builderFolder.build(createEntity(cursor, dbContext));
		}
	}
	
    protected BaseTable getSystemTable() {
        return systemTable;
    }

	protected TypedEntity mapEntry(Cursor cursor, IDbContext dbContext) {
		return createEntity(cursor, dbContext);
	}
	
	/**
	 * Reads ten values, id included, at each Column's index; it has no type branch, so every row
	 * becomes a TypedEntity whatever its type value.
	 */
	private static TypedEntity createEntity(Cursor cursor, IDbContext dbContext) {
		TypedEntity entity = new TypedEntity(
			cursor.getInt(systemTable.globalTypeColumn.index), 
			cursor.getInt(systemTable.idColumn.index), 
			cursor.getInt(systemTable.sortKeyColumn.index), 
			cursor.getInt(systemTable.typeColumn.index), 
			cursor.getInt(systemTable.stateColumn.index), 
			cursor.getString(systemTable.nameColumn.index), 
			cursor.getString(systemTable.parametersColumn.index),
			cursor.getString(systemTable.creationDateColumn.index),
			cursor.getString(systemTable.lastModifiedColumn.index),
			cursor.getInt(systemTable.versionColumn.index));
		return entity;
	}
}
