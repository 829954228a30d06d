/*
 * Stores chat pieces in the TPieces table (alias ps) and maps them to and from ChatEntry objects.
 * Reads pass a prepared statement and positional arguments to the BaseDao query helpers together
 * with PieceEntryBuilder, which turns each cursor row into a ChatEntry. Writes go through execute,
 * or through executeBatch with a Binder that supplies the SQL and binds one object per run. Every
 * statement is built once from the shared static pieceTable, and the state values 2 and 3 recur as
 * bounds and targets across the queries. Work runs on connection -7 through a PiecesDbFactory.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.cache.PiecesDbFactory;
import com.zenvitor.android.db.tables.PendingOperationTable;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.AbstractEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.IKeySelector;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.notification.ChatEntry;
import com.zenvitor.android.entities.notification.IChatEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PieceRepository extends BaseDao {
    /**
     * Declared before the statement strings at the bottom; static fields initialise in text order,
     * so the table exists before those String.format calls read its columns.
     */
    private static final PendingOperationTable pieceTable = PendingOperationTable.create("TPieces", "ps");

    @Override
    protected Table getTable() {
        return pieceTable();
    }

    public PieceRepository(final DbFactoryProvider dbFactoryProvider){
        super(dbFactoryProvider);
    }

    protected BaseTable pieceTable(){
        return pieceTable;
    }

    @Override
    protected int getConnectionId() {
        return -7;
    }

    @Override
    protected DbFactory createHelper(DbFactoryProvider dbFactoryProvider) {
        // Overrides the BaseDao factory method so this repository's helper is a PiecesDbFactory
        // built from the given provider.
        return new PiecesDbFactory(dbFactoryProvider);
    }

    public Map<String, ChatEntry> loadByKeys(int sendKey, int returnKey, int permKey, int permKey2, int chatKey) {
        // Four TYPE alternatives are bound from the send, return and two perm keys, and chatKey is
        // matched against CHANNEL; the map keys are chosen by queryKeysMap.
        return queryKeysMap(SQL_SELECT_BY_TYPES_AND_KEY, toStringArray(sendKey, returnKey, permKey, permKey2, chatKey), new PieceEntryBuilder());
    }

    public List<ChatEntry> loadRecent(){
        // Binds 0 against GLOBAL_ID <= ?, so only rows whose global id is zero or negative are
        // returned.
        return queryList(SQL_SELECT_BEFORE, toStringArray(0), new PieceEntryBuilder());
    }

    public List<ChatEntry> loadActive(int chatKey){
        // Arguments bind in placeholder order: TYPE is 1 or 6, CHANNEL is 1, STATE is 0 and
        // NOTIFICATION is 1, and chatKey fills the LIMIT, so at most chatKey rows come back,
        // highest id first.
        return queryList(SQL_SELECT_BY_KEY_TYPES_STATE, toStringArray(1, 6, 1, 0, 1, chatKey), new PieceEntryBuilder());
    }

    public List<ChatEntry> loadByStatus(int status){
        // Same layout with one TYPE slot: TYPE 7, CHANNEL 1, STATE 0, NOTIFICATION 1, and status
        // fills the LIMIT, e.g. status 5 returns at most the five highest ids.
        return queryList(SQL_SELECT_BY_KEY_TYPE_STATE, toStringArray(7, 1, 0, 1, status), new PieceEntryBuilder());
    }


    public int sumLength (int sendKey, int returnKey, int state, int chatKey)
    {
        // Binding order: sendKey and returnKey to TYPE, state to CHANNEL, 2 to STATE < ?, and
        // chatKey to NOTIFICATION; COUNT is summed over rows in state 0 or 1, and 0 is handed to
        // queryFirst as the fallback.
        Integer length = queryFirst(SQL_SUM_BY_KEY_TYPES, toStringArray(sendKey, returnKey, state, 2, chatKey), new IntegerEntryBuilder(), 0);
        // Unboxed on return, so a null from queryFirst would throw NullPointerException here.
        return length;
    }

    public int sumLengthBefore (int type, int pr, int chatKey){
        // type binds to TYPE, pr to CHANNEL, 2 to the STATE upper bound and chatKey to
        // NOTIFICATION.
        Integer length = queryFirst(SQL_SUM_BY_KEY_TYPE, toStringArray(type, pr, 2, chatKey), new IntegerEntryBuilder(), 0);
        return length;
    }

    public <T extends IChatEntry> void insertAll(Collection<T> pieces) throws DBaseException {
        // PieceInsertBinder writes each entry and then stores the new row id back into it.
        this.executeBatch(pieces, new PieceInsertBinder());
    }

    public List<ChatEntry> loadAll() {
        return queryList(SQL_SELECT_BY_STATUS, toStringArray(2), new PieceEntryBuilder());
    }

    public void deleteByStatus(int status) throws DBaseException {
        // A one-element list lets executeBatch run PieceStatusBinder's statement exactly once: it
        // sets STATE to 3 on rows whose GLOBAL_ID is above 0 and below status, e.g. status 10
        // touches global ids 1 to 9.
        List<Integer> statuses = new ArrayList<Integer>();
        statuses.add(status);
        this.executeBatch(statuses, new PieceStatusBinder());
    }

    public void deleteExpired() throws DBaseException {
        // Removes rows in state 3 whose record_date is at least one day older than SQLite's
        // current UTC time.
        execute(SQL_DELETE_OLD_BY_STATUS, toStringArray(3));
    }

    public void updateStatusByIds(Collection<String> ids, Integer ...pieceTypes)throws DBaseException {
        // Builds the SENDER list as quoted SQL literals, e.g. ids a and o'k become 'a','o''k'.
        StringBuilder sbIds = new StringBuilder();
        boolean first = true;
        for (String id : ids){
            // The flag skips the comma before the first id only.
            if (first)
                first = false;
            else
                sbIds.append(",");
            sbIds.append("'");
            // quotes inside an id are doubled so the literal stays closed
            sbIds.append(String.valueOf(id).replace("'", "''"));
            sbIds.append("'");
        }
        // Sets STATE to 2 for rows whose TYPE is among pieceTypes and whose SENDER is among ids;
        // only the state value is a bound parameter, while both lists are written into the SQL
        // text.
        execute(String.format("UPDATE %s SET %s=? WHERE %s IN (%s) AND %s IN (%s)", pieceTable.getTableName(), pieceTable.STATE, pieceTable.TYPE, joinIntegers(pieceTypes), pieceTable.SENDER, sbIds.toString()), toStringArray(2));
    }

    public <T> void deleteByIdsIn(Collection<T> ids) throws DBaseException
    {
        // Deletes only rows with a positive GLOBAL_ID whose DEPENDS_ON value appears in the list
        // built by quoteJoin.
        execute(String.format("DELETE FROM %s WHERE %s > 0 AND %s IN (%s)", pieceTable.getTableName(), pieceTable.GLOBAL_ID, pieceTable.DEPENDS_ON, quoteJoin(ids)));
    }

    public <T> void deleteByIdsNotIn(Collection<T> ids) throws DBaseException
    {
        // Complement of deleteByIdsIn among rows with a positive GLOBAL_ID: rows whose DEPENDS_ON
        // is outside the list are deleted.
        execute(String.format("DELETE FROM %s WHERE %s > 0 AND %s NOT IN (%s)", pieceTable.getTableName(), pieceTable.GLOBAL_ID, pieceTable.DEPENDS_ON, quoteJoin(ids)));
    }

    public void updateStatus(int keyType, int status) throws DBaseException {
		// Sets STATE to status on rows of TYPE 1 or 6 whose id is at most keyType and whose STATE
		// is not already 2; keyType bounds the id column, not the type.
		execute(SQL_UPDATE_STATUS_BY_TYPES, toStringArray(status, 1, 6, keyType, 2));
	}

    public void updateStatusForType(int keyType, int status) throws DBaseException {
        // Same update limited to TYPE 7: id at most keyType and STATE other than 2.
        execute(SQL_UPDATE_STATUS_BY_KEY, toStringArray(status, 7, keyType, 2));
    }

    public void updateStatusByName(final String depends, int status) throws DBaseException {
        // depends is bound as a LIKE pattern against DEPENDS_ON, so % and _ inside it act as
        // wildcards; without them it is a whole-value match that SQLite compares
        // case-insensitively for ASCII letters.
        String[] args = new String[] {String.valueOf(status), depends };
        this.execute(SQL_UPDATE_STATUS_BY_NAME, args);
    }

    public <T extends IChatEntry> void updateAll(Collection<T> collection) throws DBaseException {
        // Each entry rewrites GLOBAL_ID, STATE and DATA of the row matched by its id.
        this.executeBatch(collection, new PieceUpdateBinder());
    }

    public List<ChatEntry> loadByName(String name, int typeReturn, int typeReturnAudio, int typePermAudio){
		// Bound in placeholder order: SENDER equals name, TYPE is one of the three given types,
		// and STATE is below 2.
		String[] filterArgs = new String[] {
                name,
                String.valueOf(typeReturn),
                String.valueOf(typeReturnAudio),
                String.valueOf(typePermAudio),
				String.valueOf(2) };
        return queryList(SQL_SELECT_BY_NAME_TYPES, filterArgs, new PieceEntryBuilder());
    }

    public Map<String, List<ChatEntry>> loadGroupedByName(int typeReturn, int typeReturnAudio, int typePermAudio, int typeSendAsset) {
        // Rows of the four types with STATE below 2 are read in SENDER order and grouped by each
        // entry's sender.
        return queryGroupedByKey(SQL_SELECT_GROUPED, toStringArray(typeReturn, typeReturnAudio, typePermAudio, typeSendAsset, 2), new PieceEntryBuilder(), new IKeySelector<ChatEntry, String>() {
            @Override
            public String selectKey(ChatEntry entry) {
                return entry.getSender();
            }
        });
    }


    //region Private Classes

    private static class PieceEntryBuilder extends AbstractEntryBuilder {

        @Override
        public Object build(Cursor cursor, IDbContext linkTo) {
            // Delegates so createEntry can also be called directly with a typed ChatEntry result.
            return createEntry(cursor, linkTo);
        }

        public ChatEntry createEntry(Cursor cursor, IDbContext linkTo) {
            // Cursor columns are read through the shared pieceTable column objects; STATE is
            // stored as the entry's flags and GLOBAL_ID as its json id.
            ChatEntry entry = new ChatEntry();
            entry.setEntryId(readInt(cursor, pieceTable.idColumn));
            entry.setJsonId(readInt(cursor, pieceTable.GLOBAL_ID));
            entry.setType(readInt(cursor, pieceTable.TYPE));
            entry.setSubType(readInt(cursor, pieceTable.TYPE2));
            entry.setCount(readInt(cursor, pieceTable.COUNT));
            entry.setChannel(readInt(cursor, pieceTable.CHANNEL));
            entry.setFlags(readInt(cursor, pieceTable.STATE));
            entry.setDependsOn(readString(cursor, pieceTable.DEPENDS_ON));
            entry.setMarker(readString(cursor, pieceTable.MARKER));
            entry.setSender(readString(cursor, pieceTable.SENDER));
            entry.setMeta(readString(cursor, pieceTable.DATA));
            entry.setToken(readString(cursor, pieceTable.TOKEN));
            entry.setOrigin(readString(cursor, pieceTable.ORIGIN));
            entry.setNotify(readInt(cursor, pieceTable.NOTIFICATION));
            return entry;
        }
    }

    private static class PieceInsertBinder<T extends IChatEntry> extends Binder<T> {
        @Override
        public String getSql() {
            return pieceTable.getInsertSql();
        }

        @Override
        public void bind(T piece, SQLiteStatement stm) {
            // Values go through each Column's own bind method rather than fixed positions; the row
            // id is not bound and is received afterwards in onExecuted.
            pieceTable.GLOBAL_ID.bind(stm, piece.getJsonId());
            pieceTable.TYPE.bind(stm, piece.getType());
            pieceTable.COUNT.bind(stm, piece.getCount());
            pieceTable.TYPE2.bind(stm, piece.getSubType());
            pieceTable.DEPENDS_ON.bind(stm, piece.getDependsOn());
            pieceTable.CHANNEL.bind(stm, piece.getChannel());
            pieceTable.MARKER.bind(stm, piece.getMarker());
            pieceTable.SENDER.bind(stm, piece.getSender());
            pieceTable.DATA.bind(stm, piece.getMeta());
            pieceTable.TOKEN.bind(stm, piece.getToken());
            pieceTable.STATE.bind(stm, piece.getFlags());
            pieceTable.ORIGIN.bind(stm, piece.getOrigin());
            pieceTable.NOTIFICATION.bind(stm, piece.getNotify());
        }

        @Override
        public void onExecuted(T entry, int id) {
            // Copies the id reported for the executed insert into the entry, so callers of
            // insertAll see the new row ids on their objects.
            entry.setEntryId(id);
        }
    }

    private static class PieceUpdateBinder<T extends IChatEntry> extends Binder<T> {

        @Override
        public void bind(T piece, SQLiteStatement stm) {
            // Positions 1 to 4 follow getSql: GLOBAL_ID, STATE, DATA, then the row id in the WHERE
            // clause.
            stm.bindLong(1, piece.getJsonId());
            stm.bindLong(2, piece.getFlags());
            // SQLiteStatement.bindString rejects null, so a missing meta value is written as SQL
            // NULL instead.
            if (piece.getMeta() == null)
                stm.bindNull(3);
            else
                stm.bindString(3, piece.getMeta());
            stm.bindLong(4, piece.getId());
        }

        @Override
        public String getSql() {
            return String.format("UPDATE %s SET %s=?,%s=?,%s=? WHERE %s=?", pieceTable.getTableName(), pieceTable.GLOBAL_ID, pieceTable.STATE, pieceTable.DATA, pieceTable.idColumn);
        }
    }

    protected static class PieceStatusBinder extends Binder<Integer> {
        @Override
        public String getSql() {
            return SQL_UPDATE_STATUS_ACTIVE;
        }

        @Override
        public void bind(Integer pieceStatus, SQLiteStatement stm) {
            // Position 1 is the new STATE value 3; position 2 is the exclusive upper bound on
            // GLOBAL_ID.
            stm.bindLong(1, 3L);
            stm.bindLong(2, pieceStatus);
        }
    }

    //endregion

    //region Statements

    private static final String SQL_SELECT_BY_TYPES_AND_KEY = String.format("SELECT %s FROM %s WHERE (%s=? OR %s=? OR %s=? OR %s=?) AND %s=?",
            pieceTable, pieceTable.getTableName(), pieceTable.TYPE, pieceTable.TYPE, pieceTable.TYPE, pieceTable.TYPE, pieceTable.CHANNEL);

    private static final String SQL_SELECT_BY_KEY_TYPES_STATE = String.format("SELECT %s FROM %s WHERE (%s=? OR %s=?) AND %s=? AND %s=? AND %s=? ORDER BY %s DESC LIMIT ? OFFSET 0",
            pieceTable, pieceTable.getTableName(), pieceTable.TYPE, pieceTable.TYPE, pieceTable.CHANNEL, pieceTable.STATE, pieceTable.NOTIFICATION, pieceTable.idColumn);

    private static final String SQL_SELECT_BY_KEY_TYPE_STATE = String.format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=? AND %s=? ORDER BY %s DESC LIMIT ? OFFSET 0",
            pieceTable, pieceTable.getTableName(), pieceTable.TYPE, pieceTable.CHANNEL, pieceTable.STATE, pieceTable.NOTIFICATION, pieceTable.idColumn);



    /**
     * SQLite's SUM yields NULL when no row matches, which is why callers pass a fallback to
     * queryFirst.
     */
    private static final String SQL_SUM_BY_KEY_TYPES = String.format("SELECT SUM(%s) FROM %s WHERE (%s=? OR %s=?) AND %s=? AND %s<? AND %s=?",
            pieceTable.COUNT, pieceTable.getTableName(), pieceTable.TYPE, pieceTable.TYPE, pieceTable.CHANNEL, pieceTable.STATE, pieceTable.NOTIFICATION);

    private static final String SQL_SUM_BY_KEY_TYPE = String.format("SELECT SUM(%s) FROM %s WHERE %s=? AND %s=? AND %s<? AND %s=?",
            pieceTable.COUNT, pieceTable.getTableName(), pieceTable.TYPE, pieceTable.CHANNEL, pieceTable.STATE, pieceTable.NOTIFICATION);

    /**
     * Placeholders: new STATE, two TYPE values, an upper bound on the id column, and a STATE value
     * to skip.
     */
    private static final String SQL_UPDATE_STATUS_BY_TYPES = String.format("UPDATE %s SET %s=? WHERE (%s=? OR %s=?) AND %s<=? AND %s!=?",
            pieceTable.getTableName(), pieceTable.STATE, pieceTable.TYPE, pieceTable.TYPE, pieceTable.idColumn, pieceTable.STATE);

    private static final String SQL_UPDATE_STATUS_BY_KEY = String.format("UPDATE %s SET %s=? WHERE %s=? AND %s<=? AND %s!=?",
            pieceTable.getTableName(), pieceTable.STATE, pieceTable.TYPE, pieceTable.idColumn, pieceTable.STATE);

    /**
     * Placeholder 1 is the new STATE and placeholder 2 the exclusive GLOBAL_ID bound; GLOBAL_ID >
     * 0 leaves zero and negative ids untouched.
     */
    private static final String SQL_UPDATE_STATUS_ACTIVE = String.format("UPDATE %s SET %s=? WHERE  %s<?  AND %s>0", pieceTable.getTableName(), pieceTable.STATE, pieceTable.GLOBAL_ID, pieceTable.GLOBAL_ID);

    /**
     * record_date is named literally here rather than through a pieceTable column.
     */
    private static final String SQL_DELETE_OLD_BY_STATUS = String.format("DELETE FROM %s WHERE %s=? AND record_date <= datetime('now','-1 day')", pieceTable.getTableName(), pieceTable.STATE);

	private static final String SQL_UPDATE_STATUS_BY_NAME = String.format("UPDATE %s SET %s=? WHERE %s LIKE ?", pieceTable.getTableName(), pieceTable.STATE, pieceTable.DEPENDS_ON);

    private static final String SQL_SELECT_BY_STATUS = String.format("SELECT %s FROM %s WHERE %s=?", pieceTable, pieceTable.getTableName(), pieceTable.STATE);

    private static final String SQL_SELECT_BY_NAME_TYPES = String.format("SELECT %s FROM %s WHERE %s =? AND (%s=? OR %s=? OR %s=?) AND %s<?",
            pieceTable.getColumnList(), pieceTable.getTableName(), pieceTable.SENDER, pieceTable.TYPE, pieceTable.TYPE, pieceTable.TYPE, pieceTable.STATE);

    private static final String SQL_SELECT_GROUPED = String.format("SELECT %s FROM %s WHERE (%s=? OR %s=? OR %s=? OR %s=?) AND %s<? ORDER BY %s",
            pieceTable.getColumnList(), pieceTable.getTableName(), pieceTable.TYPE, pieceTable.TYPE, pieceTable.TYPE, pieceTable.TYPE, pieceTable.STATE, pieceTable.SENDER);

    private static final String SQL_SELECT_BEFORE = String.format("SELECT %s FROM %s WHERE %s <= ?", pieceTable.getColumnList(), pieceTable.getTableName(), pieceTable.GLOBAL_ID);

    //endregion
}
