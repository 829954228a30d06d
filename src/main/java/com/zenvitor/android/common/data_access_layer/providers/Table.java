/*
 * Base for table descriptors. A subclass declares public Column or Column[] fields, calls
 * initColumns, and then gets SQL text built from the sorted column list. Column order follows each
 * column's index. The first column in that order is treated as the id and is left out of insert
 * values and update assignments. Generated SQL and column lists are cached on first use, so all
 * columns must be added before any getter is called.
 */
package com.zenvitor.android.common.data_access_layer.providers;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Table {
	/**
	 * As a public Column field, this is collected by initColumns like any subclass column, so at
	 * index 0 it sorts first.
	 */
	public final Column idColumn = new Column("_id", 0);

	public static class Fields {

	}

	protected final String tableName;
	private String tableWithAlias;
	private String alias;
	private String insertSql;
	private String updateSql;
	private String insertOrIgnoreSql;
	private String qualifiedColumnList;
	private String columnList;
	protected final List<Column> columns = new ArrayList<Column>();

	protected static <T extends Table> void initColumns(T table) {
		initColumns(table, 0);
	}

	// Collects the public Column and Column[] fields of the table, shifting their indexes by offset.
	protected static <T extends Table> void initColumns(T table, int offset) {
		// getFields returns public fields only, including inherited ones such as idColumn.
		Field[] fields = table.getClass().getFields();
		try {
			for (Field field : fields) {
				if (field.getType().equals(Column.class)
						|| field.getType().equals(Column[].class)) {
					// Tables are often private nested classes: Android reads their public fields as
					// they are, the JVM only once they are made accessible.
					field.setAccessible(true);
					Object obj = field.get(table);
					if (obj != null) {
						if (obj.getClass().equals(Column.class)) {
							Column column = (Column) obj;
							// qualifiedName is set only when the table has an alias.
							if (table.getAlias() != null)
								column.qualifiedName = table.getAlias() + "."
										+ column.name;
							// Indexes shift in place: offset 3 moves a column declared at 2 to 5,
							// and a Column object collected twice, by a second call or by another
							// table sharing it, is shifted again.
							column.index += offset;
							table.addColumn(column);
						} else if (obj.getClass().equals(Column[].class)) {
							Column[] columns = (Column[]) obj;
							for (Column column : columns) {
								if (table.getAlias() != null)
									column.qualifiedName = table.getAlias()
											+ "." + column.name;
								column.index += offset;
								table.addColumn(column);
							}
						}
					}
				}
			}

			// After sorting, list order follows index, which the insert and update builders rely
			// on when they drop the first entry as the id.
			table.sortColumns();
		} catch (Exception e) {
			// A reflection failure is only logged; columns added before it stay, possibly
			// unsorted.
			Log.e("", "", e);
		}
	}

	protected Table(String tableName) {
		this(tableName, null);
	}

	protected Table(String tableName, String alias) {
		this.tableName = tableName;
		this.alias = alias;
		this.tableWithAlias = tableName + " AS " + this.alias;
	}

	public String getTableWithAlias() {
		return tableWithAlias;
	}

	public String getTableName() {
		return tableName;
	}

	protected void addColumn(Column column) {
		columns.add(column);
	}

	public String getInsertSql() {
		if (insertSql == null) {
			// subList(1, size) skips the first column; with no columns at all subList throws.
			// Example: _id,name,age gives INSERT INTO t (name,age) VALUES (?,?); SELECT
			// last_insert_rowid().
			List<Column> dataColumns = columns.subList(1, columns.size());
			List<String> names = new ArrayList<String>(dataColumns.size());
			List<String> binders = new ArrayList<String>(dataColumns.size());
			for (Column col : dataColumns) {
				names.add(col.name);
				binders.add("?");
			}

			insertSql = String
					.format("INSERT INTO %s (%s) VALUES (%s); SELECT last_insert_rowid()",
							tableName, TextUtils.join(",", names),
							TextUtils.join(",", binders));
		}
		return insertSql;
	}

	/**
	 * Same as getInsertSql but with OR IGNORE, so SQLite skips a row that breaks a constraint
	 * instead of failing.
	 */
	public String getInsertOrIgnoreSql() {
		if (insertOrIgnoreSql == null) {
			List<Column> dataColumns = columns.subList(1, columns.size());
			List<String> names = new ArrayList<String>(dataColumns.size());
			List<String> binders = new ArrayList<String>(dataColumns.size());
			for (Column col : dataColumns) {
				names.add(col.name);
				binders.add("?");
			}

			insertOrIgnoreSql = String
					.format("INSERT OR IGNORE INTO %s (%s) VALUES (%s); SELECT last_insert_rowid()",
							tableName, TextUtils.join(",", names),
							TextUtils.join(",", binders));
		}
		return insertOrIgnoreSql;
	}

	public String getUpdateSql() {
		if (updateSql == null) {
			List<Column> dataColumns = columns.subList(1, columns.size());
			List<String> binders = new ArrayList<String>(dataColumns.size());
			for (Column col : dataColumns) {
				binders.add(String.format("%s=?", col.name));
			}

			// Example: _id,name,age gives UPDATE t SET name=?,age=? WHERE _id=?, so the id binds
			// last, after all data values.
			updateSql = String.format("UPDATE %s SET %s WHERE %s=?",
					tableName, TextUtils.join(",", binders), idColumn);
		}
		return updateSql;
	}

	public String getColumnList() {
		if (columnList == null) {
			// TextUtils.join uses each Column's toString, which is its bare name.
			columnList = TextUtils.join(",", columns);
		}
		return columnList;
	}

	public String getQualifiedColumnList() {
		if (qualifiedColumnList == null) {
			List<String> l = new ArrayList<String>(columns.size());
			for (Column col : columns) {
				l.add(col.qualifiedName);
			}

			qualifiedColumnList = TextUtils.join(",", l);
		}

		return qualifiedColumnList;
	}

	protected void sortColumns() {
		Collections.sort(columns, new Comparator<Column>() {

			private int compareByIndex(Column column1, Column column2) {
				// Indexes are small positions, so the difference cannot overflow; equal indexes
				// keep their list order because Collections.sort is stable.
				return column1.index - column2.index;
			}

			@Override
			public int compare(Column column1, Column column2) {
				return compareByIndex(column1, column2);
			}
		});
	}

	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public String toString() {
		return getColumnList();
	}

	public String getAlias() {
		return alias;
	}
}
