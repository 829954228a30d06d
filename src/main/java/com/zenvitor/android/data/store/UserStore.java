/*
 * Base for the user-scoped caches. It opens the LocalDatabaseHelper instance for a user id and
 * gives subclasses read and write handles plus the shared paging size and row limit. When the
 * constructor gets no user id, it uses the current account's id from SessionManager. ensureUserId
 * keeps the tpbase table holding the given user id: it inserts a row when the table has none and
 * updates the stored rows when the stored id differs.
 */
package com.zenvitor.android.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.db.LocalDatabaseHelper;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;

public class UserStore {

    //for pagging
    final int pageSize = 10;
    //rows limit
    final int rowLimit = 200;

    //datastore instance
    LocalDatabaseHelper store;
    Context context;

    public UserStore(final Context context, final String userId) {
        //instance of store helper
        if (userId == null || "".equals(userId)) {
            // resolveUserId returns the session account's user id, or the original null or empty
            // value when no account id is available. That value is then passed to getInstance as
            // it is.
            String cUserId = resolveUserId(userId);
            store = LocalDatabaseHelper.getInstance(context, cUserId);
        } else {
            store = LocalDatabaseHelper.getInstance(context, userId);
        }

        this.context = context;
    }

    final public SQLiteDatabase readDatabase() {
        return store.getReadableDatabase();
    }

    final public SQLiteDatabase writeDatabase() {
        return store.getWritableDatabase();
    }

    private boolean insertUserId(final String userId) {
        SQLiteDatabase db = writeDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            // The transaction is marked successful before the insert result is checked. True only
            // when the insert returned a row id; errors are logged and give false.
            long id = db.insert("tpbase", null, values);
            db.setTransactionSuccessful();
            if (id != -1) {
                return true;
            }
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        } finally {
            db.endTransaction();
        }
        return false;
    }

    private boolean updateUserId(String userId) {
        SQLiteDatabase db = writeDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            // With no where clause, every row in tpbase gets the new user id.
            int val = db.update("tpbase", values, null, null);
            db.setTransactionSuccessful();
            if (val != -1) {
                return true;
            }
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        } finally {
            db.endTransaction();
        }
        return false;
    }

    // insert the user id if no row has it
    // update it if the stored one differs
    public void ensureUserId(final String userId) {
        SQLiteDatabase readDb = readDatabase();
        try {
            readDb.beginTransaction();
            // Only the first row's user_id is compared. If that row holds a user id and the
            // argument is null, equals throws, and the error is caught and logged below.
            Cursor hostCursor = readDb.query("tpbase", new String[] {"user_id"},
                    null, null, null, null, null);
            if (hostCursor != null) {
                if (hostCursor.moveToNext()) {
                    if (hostCursor.getString(0) != null) {
                        if (!userId.equals(hostCursor.getString(0))) {
                            updateUserId(userId);
                        }
                    }
                    hostCursor.close();
                } else {
                    hostCursor.close();
                    insertUserId(userId);
                }
            } else {
                insertUserId(userId);
            }
            readDb.setTransactionSuccessful();
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        } finally {
            readDb.endTransaction();
        }
    }

    private String resolveUserId(String userId) {
        // A null or empty id is replaced only by a non-empty account id. Otherwise the argument
        // comes back unchanged.
        if (userId == null || "".equals(userId)) {
            if (SessionManager.getApi() != null) {
                if (SessionManager.getApi().getCurrentAccount() != null) {
                    if (SessionManager.getApi().getCurrentAccount().getUserId() != null
                            && !"".equals(SessionManager.getApi().getCurrentAccount().getUserId())) {
                        userId = SessionManager.getApi().getCurrentAccount().getUserId();
                    }
                }
            }
        }
        return userId;
    }
}
