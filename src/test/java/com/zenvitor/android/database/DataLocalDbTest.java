package com.zenvitor.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.entities.profile.MessageInfoEntity;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * local.db of a user: created at sign-in (against the stand-in) by the app's script and patches, read back when the account is
 * restored by a new session.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLocalDbTest {
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * local.db is a file inside the path that getDatabasePath gives for the built name, not that
     * path itself.
     */
    private File localDb(String userId) {
        // The app's database factories resolve paths through ContextHelper's context
        return new File(ContextHelper.getContext().getDatabasePath(ProfileStorage.buildDatabaseName(userId, 4)), "local.db");
    }

    /**
     * Only tables whose names start with T count, and the TFtsMessage_ tables are left out;
     * TreeMap and TreeSet sort both levels, so the comparison ignores the order in which tables
     * and columns were created.
     */
    private static Map<String, TreeSet<String>> schema(File file) {
        Map<String, TreeSet<String>> tables = new TreeMap<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor names = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'T%' AND name NOT LIKE 'TFtsMessage_%'", null)) {
            while (names.moveToNext()) {
                TreeSet<String> columns = new TreeSet<>();
                try (Cursor info = db.rawQuery("PRAGMA table_info([" + names.getString(0) + "])", null)) {
                    while (info.moveToNext())
                        columns.add(info.getString(1));
                }
                tables.put(names.getString(0), columns);
            }
        } finally {
            // The read-only connection is closed even when a query throws.
            db.close();
        }
        return tables;
    }

    @Test
    public void loginStoresTheProfileInLocalDbAndANewSessionRestoresIt() throws Exception {
        // The returned id serves both to read the container back and to locate the file.
        String id = session.signUp("ann@example.com", "secret1", "Traveller");

        ProfileContainer restored = new MessageInfoEntity().getContainer(id);

        assertNotNull(restored);
        assertEquals("ann@example.com", restored.getProfile().getDetails().getEmail());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(localDb(id).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(9, db.getVersion());
        db.close();
    }

    @Test
    public void olderLocalDbIsPatchedToTheSchemaOfANewOne() throws Exception {
        // Host makes his account in the app and signs out, his device session closed first
        String host = session.signedOut("host@example.com", "secret1", "Host");
        // his local.db as version 1 left it: none of the patches' tables, columns and changes yet
        File old = localDb(host);
        // The file and its journal, WAL and shared-memory companions are removed, so
        // openOrCreateDatabase starts an empty file with none of the app's pages left over.
        for (String end : new String[] {"", "-journal", "-wal", "-shm"})
            new File(old.getPath() + end).delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE [TUser] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [user_id], [private_base], [public_base], [public_social], [private_social], [versions], [state])");
        db.execSQL("CREATE TABLE [TChatRoom] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [chat_id], [last_read], [type], [type_arg], [state], [parent_id], [version], [date], [data], [chat_guid], [last_view], [lpi], [language], [first_msg_number], [last_msg_number], [last_msg_id], [last_msg_time], [last_seen_msg_number], [last_seen_msg_time])");
        db.execSQL("CREATE TABLE [TChatRoomTUser] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [chat_id], [user_id], [data], [state], [type], [language], [last_view], [marker], [user_uid], [chat_uid])");
        // This index exists in the old file so the last check can expect it gone after the
        // upgrade.
        db.execSQL("CREATE INDEX TChatRoomTUser_UserUID_ChatUID ON [TChatRoomTUser] ([user_uid], [chat_uid])");
        db.execSQL("CREATE TABLE [TMessage] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [message_id], [user_id], [chat_id], [text], [data], [type1], [type2], [type3], [state], [date], [role], [guid], [status], [message_number], [version], [user_uid], [chat_uid], [msg_uid])");
        // A single room row, chat_id 5, lets the test read what the upgrade puts in columns added
        // to rows that already existed.
        db.execSQL("INSERT INTO [TChatRoom] ([chat_id], [type]) VALUES (5, 1)");
        // Marked as version 1, the file is what the host's next sign-in opens.
        db.setVersion(1);
        db.close();

        // The host's sign-in opens his old file, and the new sign-up makes a local.db to compare
        // it with.
        session.signIn("host@example.com", "secret1");
        String fresh = session.signUp("fresh@example.com", "secret1", "Fresh");

        Map<String, TreeSet<String>> upgraded = schema(old);
        upgraded.remove("TRecentPhrases"); // kept only by upgraded files, until its rows move to the phrases database
        assertEquals(schema(localDb(fresh)), upgraded);
        db = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // After the upgrade, the old room row reads deleted_to_msg_number 0 and params as an empty
        // string.
        try (Cursor room = db.rawQuery("SELECT deleted_to_msg_number, params, local_params FROM TChatRoom WHERE chat_id=5", null)) {
            room.moveToFirst();
            assertEquals(0, room.getInt(0));
            assertEquals("", room.getString(1));
        }
        try (Cursor index = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE name='TChatRoomTUser_UserUID_ChatUID'", null)) {
            index.moveToFirst();
            assertEquals(0, index.getInt(0));
        }
        db.close();
    }
}
