package com.zenvitor.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.entities.profile.MessageInfoEntity;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileStorage;
import com.zenvitor.android.rest.response.LoginResponse2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * local.db of a user: created at login by the app's script and patches, read back when the account is
 * restored by a new session.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLocalDbTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The account's endpoints point at loopback; nothing there serves the database jobs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ProfileContainer login(String userId, String nickname) throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String body = "{\"authorization\":\"token\",\"endpointData\":{\"session\":\"" + base + "/session/\",\"chat\":\""
                + base + "/chat/\",\"storage\":\"" + base + "/storage/\",\"files\":\"" + base + "/files/\"},"
                + "\"userProfile\":{\"publicBase\":{\"userID\":\"" + userId + "\",\"nickname\":\"" + nickname + "\"}}}";
        LoginResponse2 response = LoginResponse2.create(200, Collections.<String, List<String>>emptyMap(), body.getBytes("UTF-8"));
        return new MessageInfoEntity().createContainer(response);
    }

    private File localDb(String userId) {
        // The app's database factories resolve paths through ContextHelper's context
        return new File(ContextHelper.getContext().getDatabasePath(ProfileStorage.buildDatabaseName(userId, 4)), "local.db");
    }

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
            db.close();
        }
        return tables;
    }

    @Test
    public void loginStoresTheProfileInLocalDbAndANewSessionRestoresIt() throws Exception {
        assertNotNull(login("u42", "Traveller"));

        ProfileContainer restored = new MessageInfoEntity().getContainer("u42");

        assertNotNull(restored);
        assertEquals("Traveller", restored.getProfile().getDetails().getPublicBaseText1());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(localDb("u42").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(9, db.getVersion());
        db.close();
    }

    @Test
    public void olderLocalDbIsPatchedToTheSchemaOfANewOne() throws Exception {
        // local.db as version 1 left it: none of the patches' tables, columns and changes yet
        File old = localDb("u7");
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE [TUser] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [user_id], [private_base], [public_base], [public_social], [private_social], [versions], [state])");
        db.execSQL("CREATE TABLE [TChatRoom] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [chat_id], [last_read], [type], [type_arg], [state], [parent_id], [version], [date], [data], [chat_guid], [last_view], [lpi], [language], [first_msg_number], [last_msg_number], [last_msg_id], [last_msg_time], [last_seen_msg_number], [last_seen_msg_time])");
        db.execSQL("CREATE TABLE [TChatRoomTUser] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [chat_id], [user_id], [data], [state], [type], [language], [last_view], [marker], [user_uid], [chat_uid])");
        db.execSQL("CREATE INDEX TChatRoomTUser_UserUID_ChatUID ON [TChatRoomTUser] ([user_uid], [chat_uid])");
        db.execSQL("CREATE TABLE [TMessage] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [message_id], [user_id], [chat_id], [text], [data], [type1], [type2], [type3], [state], [date], [role], [guid], [status], [message_number], [version], [user_uid], [chat_uid], [msg_uid])");
        db.execSQL("INSERT INTO [TChatRoom] ([chat_id], [type]) VALUES (5, 1)");
        db.setVersion(1);
        db.close();

        login("u7", "Host");
        login("u8", "Fresh");

        Map<String, TreeSet<String>> upgraded = schema(old);
        upgraded.remove("TRecentPhrases"); // kept only by upgraded files, until its rows move to the phrases database
        assertEquals(schema(localDb("u8")), upgraded);
        db = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READONLY);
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
