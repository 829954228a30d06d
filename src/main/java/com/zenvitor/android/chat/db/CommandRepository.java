/*
 * Stores session commands in the TCommands table and reads them back. Writes go through
 * executeBatch with one of two binders. The insert binder copies each command's fields into
 * statement parameters and passes the new row id back to the command. The update binder binds the
 * same fields plus the row id. Reads run one parameterized SELECT over every table column and turn
 * each row into a SessionCommand through CommandEntryBuilder.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.db.tables.CommandTable;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.servers.session.ICommand;
import com.zenvitor.android.servers.session.SessionCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommandRepository extends BaseProvider {

    /**
     * One shared table definition, built once per class load; the SQL strings, both binders and
     * getAll all read their column positions from it.
     */
    private static final CommandTable table = CommandTable.create("TCommands", "tcmd");
    /**
     * Selects the full column list of rows whose state column equals the single bound parameter;
     * getAll supplies that parameter.
     */
    private static final String sessionQuery = String.format("SELECT %s FROM %s WHERE %s=?",
            table.getColumnList(), table.getTableName(), table.state);

    @Override
    protected Table getTable() {
        return getTableDef();
    }

    public CommandRepository(DbFactoryProvider factoryProvider) {
        super(factoryProvider);
    }

    protected BaseTable getTableDef() {
        return null;
    }

    /**
     * Wraps the command in a one-element list so that a single insert takes the same batch path as
     * insertAll, and so gets its id through the same onExecuted callback.
     */
    public <T extends ICommand> void insert(T item) throws DBaseException {
        List<T> list = new ArrayList<T>(1);
        list.add(item);
        insertAll(list);
    }

    /**
     * Binds the string "0" to the state filter, so only rows whose state column holds 0 come back,
     * each built by a fresh CommandEntryBuilder over the shared table.
     */
    public List<SessionCommand> getAll() {
        return queryList(sessionQuery, new String[]{String.valueOf(0)}, new CommandEntryBuilder(table));
    }

    /**
     * Each command in the collection is bound and run as one execution of the table's insert
     * statement inside executeBatch.
     */
    public <T extends ICommand> void insertAll(Collection<T> items) throws DBaseException {
        executeBatch(items, new CommandInsertBinder<T>());
    }

    /**
     * Runs the table's update statement once per command; each command must already carry the row
     * id it was given on insert, because that id selects the row.
     */
    public <T extends ICommand> void updateAll(Collection<T> items) throws DBaseException {
        executeBatch(items, new CommandUpdateBinder<T>());
    }

    /**
     * Binds columns through each Column's own bind method, in the table's column order, and
     * receives the generated id after each row is executed.
     */
    private static class CommandInsertBinder<T extends ICommand> extends Binder<T> {
        @Override
        public String getSql() {
            return table.getInsertSql();
        }

        @Override
        public void bind(ICommand command, SQLiteStatement stmt) {
            table.globalId.bind(stmt, command.getServerId());
            table.data.bind(stmt, command.getData());
            table.type.bind(stmt, command.getDataType());
            table.version.bind(stmt, command.getVersion());
            table.channel.bind(stmt, command.getChannel());
            table.command.bind(stmt, command.getCommand());
            table.memberA.bind(stmt, command.getMemberA());
            table.memberB.bind(stmt, command.getMemberB());
            table.transactionId.bind(stmt, command.getTranslationId());
            // The state column is filled from the command's sequence value, and getAll filters on
            // this same column.
            table.state.bind(stmt, command.getSequence());
        }

        /**
         * Stores the row id produced for this command on the command itself, so later updateAll
         * calls can address the same row.
         */
        @Override
        public void onExecuted(ICommand item, int id) {
            item.setId(id);
        }
    }

    /**
     * Binds the same ten column values as the insert binder, then one extra parameter for the row
     * id.
     */
    private static class CommandUpdateBinder<T extends ICommand> extends Binder<T> {

        @Override
        public String getSql() {
            return table.getUpdateSql();
        }

        @Override
        public void bind(ICommand command, SQLiteStatement stmt) {
            table.globalId.bind(stmt, command.getServerId());
            table.data.bind(stmt, command.getData());
            table.type.bind(stmt, command.getDataType());
            table.version.bind(stmt, command.getVersion());
            table.channel.bind(stmt, command.getChannel());
            table.command.bind(stmt, command.getCommand());
            table.memberA.bind(stmt, command.getMemberA());
            table.memberB.bind(stmt, command.getMemberB());
            table.transactionId.bind(stmt, command.getTranslationId());
            table.state.bind(stmt, command.getSequence());
            // id of the row to update goes into the last parameter
            stmt.bindLong(table.getColumnCount(), command.getId());
        }
    }

    /**
     * Keeps the table it is given instead of the class-wide one, so the cursor positions it reads
     * come from whichever CommandTable the caller passes.
     */
    public static class CommandEntryBuilder implements IEntryBuilder {

        private final CommandTable table;

        public CommandEntryBuilder(CommandTable table) {
            this.table = table;
        }

        @Override
        public Object build(Cursor cursor, IDbContext dbContext) {
            return readSessionCommand(cursor, dbContext);
        }

        /**
         * Builds a new SessionCommand per cursor row; each setter is fed from the column index
         * held by this builder's table, with getString for the data and two member columns and
         * getInt for the rest.
         */
        public SessionCommand readSessionCommand(Cursor cursor, IDbContext dbContext) {
            SessionCommand sessionCommand = new SessionCommand();
            sessionCommand.setId(cursor.getInt(table.idColumn.index));
            sessionCommand.setRetryCount(cursor.getInt(table.globalId.index));
            sessionCommand.setStatus(cursor.getInt(table.type.index));
            sessionCommand.setPayload(cursor.getString(table.data.index));
            sessionCommand.setPriority(cursor.getInt(table.version.index));
            sessionCommand.setTimeout(cursor.getInt(table.channel.index));
            sessionCommand.setFlags(cursor.getInt(table.command.index));
            sessionCommand.setLabel(cursor.getString(table.memberA.index));
            sessionCommand.setExtra(cursor.getString(table.memberB.index));
            sessionCommand.setCount(cursor.getInt(table.transactionId.index));
            sessionCommand.setSequence(cursor.getInt(table.state.index));
            return sessionCommand;
        }
    }
}
