/*
 * Static helpers that run SQL on an IRepositoryConnection's writable database and wrap any failure
 * in DBaseException. The batch methods compile the binder's SQL once and reuse the statement for
 * every item inside one transaction. They commit only if the whole loop finishes; any exception
 * ends the transaction uncommitted, which rolls back all rows.
 */
package com.zenvitor.android.common.data_access_layer.connection;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.exceptions.DBaseException;

import java.util.Collection;

public class DbRepository {
    public static Cursor query(String query, String[] args, IRepositoryConnection connection) throws DBaseException {
        try {
            // Returns an open Cursor that the caller must close.
            return connection.openDatabase().rawQuery(query, args);
        } catch (Exception ex) {
            throw new DBaseException(ex);
        }
    }

    public static void execute(String script, IRepositoryConnection connection) throws DBaseException {
        try {
            connection.openDatabase().execSQL(script);
        } catch (Exception ex) {
            throw new DBaseException(ex);
        }
    }

    public static void executeWithArgs(String script, String[] args, IRepositoryConnection connection) throws DBaseException {
        try {
            connection.openDatabase().execSQL(script, args);
        } catch (Exception ex) {
            throw new DBaseException(ex);
        }
    }

    /**
     * Выполняет пакетную вставку всех указаных объектов в БД
     */
    public static <T> void insertAll(Iterable<T> list, Binder<T> binder, SQLiteDatabase db) throws DBaseException {
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db.compileStatement(binder.getSql());
            // If no statement is compiled, the transaction ends without being marked successful,
            // so nothing is written.
            if (stmt != null) {
                try {
                    for (T obj : list) {
                        // Bindings persist between executions, so the binder has to set every
                        // parameter for each item or it inherits the previous item's values.
                        binder.bind(obj, stmt);
                        // The row id is narrowed to int, so ids above Integer.MAX_VALUE wrap;
                        // executeInsert gives -1 when the insert fails without throwing.
                        int recId = (int) stmt.executeInsert();
                        binder.onExecuted(obj, recId);
                    }
                } finally {
                    stmt.close();
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            throw new DBaseException(ex);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Opens the connection's writable database and delegates, so the transaction and callbacks
     * behave as in the overload above.
     */
    public static <T> void insertAll(Iterable<T> list, Binder<T> binder, IRepositoryConnection connection) throws DBaseException {
        SQLiteDatabase db = connection.openDatabase();
        insertAll(list, binder, db);
    }

    /**
     * Выполняет пакетную вставку всех указаных объектов в БД.
     * Результат выполнения проверки binder.bindAndCheck определяет, должен ли объект действительно добавлятся или нет/
     */
    public static <T> void insertAllChecked(Iterable<T> list, BinderCheck<T> binder, IRepositoryConnection connection) throws DBaseException {
        SQLiteDatabase db = connection.openDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db.compileStatement(binder.getSql());
            if (stmt != null) {
                try {
                    for (T obj : list) {
                        // A false result skips the insert and onInserted for that item; the values
                        // it bound stay on the statement for the next item.
                        if (binder.bindAndCheck(obj, stmt)) {
                            int recId = (int) stmt.executeInsert();
                            binder.onInserted(obj, recId);
                        }
                    }
                } finally {
                    stmt.close();
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            throw new DBaseException(ex);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Выполняет обновление всех объектов из коллекции
     */
    public static <T> void updateAll(Collection<T> list, Binder<T> binder, IRepositoryConnection connection) throws DBaseException {
        SQLiteDatabase db = connection.openDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db.compileStatement(binder.getSql());
            if (stmt != null) {
                try {
                    for (T obj : list) {
                        binder.bind(obj, stmt);
                        // onExecuted receives the number of rows changed, not a row id; with three
                        // items where one matches no row, that item's call receives 0.
                        int recId = stmt.executeUpdateDelete();
                        binder.onExecuted(obj, recId);
                    }
                } finally {
                    stmt.close();
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            throw new DBaseException(ex);
        } finally {
            db.endTransaction();
        }
    }
}
