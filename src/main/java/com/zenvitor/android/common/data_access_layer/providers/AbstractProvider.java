/*
 * Shared base for data providers, holding a DbRepository and nested helpers. Two binders supply a
 * one-parameter DELETE statement and bind its key. One builder reads an int from the first column.
 * Joiners fold consecutive rows of a joined query into container entries. A joiner keeps its
 * current container between build calls, so one instance must see the rows of a single query, in
 * cursor order.
 */
package com.zenvitor.android.common.data_access_layer.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.DbRepository;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;

public abstract class AbstractProvider {

	protected final DbRepository repository = new DbRepository();

	/**
	 * Deletes by the _id column, binding the entry's id as statement parameter 1.
	 */
	protected static class BinderDeleteByEntry<T extends Object & IEntry> extends Binder<T> {

		private String table;
		
		@Override
		public String getSql() {
			return String.format(
				"DELETE FROM %s WHERE %s=?",
				table, 
				"_id");
				
		}

		@Override
		public void bind(T entity, SQLiteStatement statement) {
			statement.bindLong(1, entity.getId());
		}
	}
	
	/**
	 * Like BinderDeleteByEntry, but the key column is set per instance and the key is passed
	 * directly; a null key throws when it is unboxed.
	 */
	protected static class BinderDeleteByKey extends Binder<Integer> {

		private String table;
		private String keyColumn;
		
		@Override
		public String getSql() {
			return String.format(
				"DELETE FROM %s WHERE %s=?",
				table, 
				keyColumn);
				
		}

		@Override
		public void bind(Integer key, SQLiteStatement statement) {
			statement.bindLong(1, key);
		}
	}	
	
	protected static class BuilderInteger implements IEntryBuilder<Integer> {

		@Override
		public Integer build(Cursor cursor, IDbContext iDatabase) {
			return readInteger(cursor, iDatabase);
		}
		
		public BuilderInteger() {
		}
		
		/**
		 * Reads column 0, so the query must select the wanted integer first.
		 */
		public Integer readInteger(Cursor c, IDbContext iDatabase) {
			return c.getInt(0);
		}	
	}
		
	protected static abstract class Joiner<T extends IContainer<V>, V extends Object> implements IEntryBuilder<T> { 
		private T container;
		private IEntryBuilder<T> containerBuilder;
		private IEntryBuilder<V> itemBuilder;
		
		@Override
		public T build(Cursor cursor, IDbContext iDatabase) {
			return join(cursor, iDatabase);
		}
		
		protected abstract boolean isNewGroup(T container, Cursor cursor); 
		
		// Returns the container only when a new group starts; rows of the same group return null.
		public T join(Cursor cursor, IDbContext iDatabase) {
			T res = null;
			// Example: rows with group ids 5, 5, 7 return the container for 5, then null, then the
			// container for 7; both items of the first two rows go into the container for 5.
			if (container == null || isNewGroup(container, cursor)) {
				container = containerBuilder.build(cursor, iDatabase);
				res = container;
			}
			
			// A null item is not added, but a new container built for this row is still returned.
			V record = itemBuilder.build(cursor, iDatabase);
			if (record != null)
				container.add(record);
			
			return res;			
		}		
	}
	
	protected static class BuilderJoin<T extends IContainer<V>, V extends Object> extends Joiner<T, V> {
		private int idColumnIndex;
		
		@Override
		protected boolean isNewGroup(T container, Cursor c) {
			// Groups must be contiguous in the cursor; a group split by other rows yields two
			// separate containers with the same id.
			return container.getId() != c.getInt(idColumnIndex);
		}
	}	
}
