/*
 * Exercises the repository's static helpers against a real SQLite file under Robolectric. setUp
 * opens a DbConnection at schema version 1 and creates the place table by hand, and tearDown
 * destroys that connection after each test. Inserts and updates go through Binder objects. A
 * Binder supplies SQL taken from a Table description and binds one object's fields to a compiled
 * statement. For inserts it also receives the new row id. Reading back uses the table's column
 * indexes, so the select list from getQualifiedColumnList has to line up with them.
 */
package com.zenvitor.android.common.data_access_layer.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbRepositoryTest {

    /**
     * Table description of place with alias p, carrying explicit column numbers. initColumns gets
     * this instance in the constructor body, after Java has already run the field initializers, so
     * both Column fields exist by then.
     */
    public static class PlaceTable extends Table {
        public Column stars = new Column("stars", 2);
        public Column name = new Column("name", 1);

        PlaceTable() {
            super("place", "p");
            initColumns(this);
        }
    }

    /**
     * Plain row holder. Its id stays 0 until insertAll reports the generated key through
     * onExecuted.
     */
    static class Place {
        int id;
        String name;
        int stars;

        Place(String name, int stars) {
            this.name = name;
            this.stars = stars;
        }
    }

    private final PlaceTable table = new PlaceTable();
    private Context context;
    private DbConnection connection;

    /**
     * Shared by two tests. Binds name and then stars into the table's insert SQL, and writes the
     * id reported after execution back into the Place, which later assertions compare against the
     * stored _id.
     */
    private final Binder<Place> insertBinder = new Binder<Place>() {
        @Override
        public String getSql() {
            return table.getInsertSql();
        }

        @Override
        public void bind(Place place, SQLiteStatement statement) {
            table.name.bind(statement, place.name);
            table.stars.bind(statement, place.stars);
        }

        @Override
        public void onExecuted(Place place, int id) {
            place.id = id;
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The connection opens places.db under the application's files directory at version 1, the
        // baseline the upgrade test later rewrites.
        connection = new DbConnection(context, new LocalDbContext("places.db", context.getFilesDir().getPath()), 1);
        // _id is an autoincrement key, so the two inserted rows get increasing ids in insertion
        // order.
        DbRepository.execute("CREATE TABLE place (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, stars INTEGER)", connection);
    }

    @After
    public void tearDown() {
        // Releases the connection after each test so the next setUp starts from its own
        // connection.
        connection.destroy();
    }

    @Test
    public void rowsInsertedAndUpdatedThroughTableSqlReadBackByColumnIndex() throws Exception {
        // Inn is inserted first and so gets the lower id, which the ORDER BY on the id column
        // relies on.
        List<Place> places = Arrays.asList(new Place("Inn", 3), new Place("Hut", 1));
        DbRepository.insertAll(places, insertBinder, connection);

        // Only Hut is changed and updated. Inn reading back with its old values shows the update
        // touched one row only.
        places.get(1).stars = 5;
        DbRepository.updateAll(Collections.singletonList(places.get(1)), new Binder<Place>() {
            @Override
            public String getSql() {
                return table.getUpdateSql();
            }

            @Override
            public void bind(Place place, SQLiteStatement statement) {
                table.name.bind(statement, place.name);
                table.stars.bind(statement, place.stars);
                // The id is bound at the position getColumnCount returns, the placeholder the
                // update SQL uses for the row key after the data columns.
                statement.bindLong(table.getColumnCount(), place.id);
            }
        }, connection);

        // Ordering by the qualified id column makes Inn the first row and Hut the second.
        Cursor c = DbRepository.query(String.format("SELECT %s FROM %s ORDER BY %s",
                table.getQualifiedColumnList(), table.getTableWithAlias(), table.idColumn.qualifiedName), null, connection);
        // try/finally closes the cursor even when an assertion fails.
        try {
            assertTrue(c.moveToNext());
            assertEquals(places.get(0).id, c.getInt(table.idColumn.index));
            assertEquals("Inn", c.getString(table.name.index));
            assertEquals(3, c.getInt(table.stars.index));
            assertTrue(c.moveToNext());
            assertEquals(places.get(1).id, c.getInt(table.idColumn.index));
            assertEquals("Hut", c.getString(table.name.index));
            assertEquals(5, c.getInt(table.stars.index));
            // A third moveToNext returning false proves exactly two rows exist.
            assertFalse(c.moveToNext());
        } finally {
            c.close();
        }
    }

    @Test
    public void failingBatchIsRolledBackAndReported() throws Exception {
        try {
            // The second Place has a null name. The test expects this batch to fail and the
            // failure to surface as DBaseException.
            DbRepository.insertAll(Arrays.asList(new Place("Inn", 3), new Place(null, 1)), insertBinder, connection);
            fail();
        } catch (DBaseException expected) {
        }
        // A count of 0 shows that the valid first row was rolled back together with the failing
        // one.
        Cursor c = DbRepository.query("SELECT COUNT(*) FROM place", null, connection);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void upgradeAppliesPatchesFromTheOldVersionOn() throws Exception {
        // A second connection to the same file, at version 3, whose patch list has two entries.
        // The position of each entry in the list decides which version it upgrades from.
        DbConnection v3 = new DbConnection(context, new LocalDbContext("places.db", context.getFilesDir().getPath()), 3) {
            @Override
            protected List<AbstractPatch> createPatches() {
                return Arrays.asList(createTable("from_v1"), createTable("from_v2"));
            }
        };
        // Closing, reopening writable and setting the version to 2 makes the file look as if it
        // stood at version 2. The second close forces v3 to open it afresh and see that version.
        connection.close();
        connection.getWritableDatabase().setVersion(2);
        connection.close();
        // Going from 2 to 3 creates only from_v2, not from_v1. So the patch at list position i
        // runs only when the stored version is at most i+1; here position 0 is skipped and
        // position 1 runs.
        SQLiteDatabase db = v3.openDatabase();
        try {
            assertEquals(0, tableCount(db, "from_v1"));
            assertEquals(1, tableCount(db, "from_v2"));
        } finally {
            v3.close();
        }
    }

    /**
     * Builds a patch that creates a one-column table with the given name through
     * AbstractPatch.execute.
     */
    private static AbstractPatch createTable(final String name) {
        return new AbstractPatch() {
            @Override
            public void apply(SQLiteDatabase db) {
                execute(db, "CREATE TABLE " + name + " (x INTEGER)");
            }
        };
    }

    /**
     * Counts sqlite_master rows of type table with that name, so the result is 0 or 1.
     */
    private static int tableCount(SQLiteDatabase db, String name) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{name});
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
