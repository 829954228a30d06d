/*
 * Builds a product package by hand, serves it from the server's file store, and checks that the
 * profile's installation manager downloads and installs it. itemDb writes a real SQLite file with
 * two TFolders rows, and productPackage wraps its bytes behind a 60-byte header and a JSON scheme
 * that names item.db with its size. The test registers free space for the product's local folder
 * and starts the install. It then polls the product's action while idling the main looper, and
 * checks the repository and folder store for the product and both folders.
 */
package com.zenvitor.android.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.common.installation.EProductAction;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.entities.products.Product;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Product installation: the package is downloaded from the stand-in's storage, split into the
 * product's item.db, and its folders are installed into the user's folder store.
 */
@RunWith(RobolectricTestRunner.class)
public class DataInstallJobTest {
    /**
     * Holds item.db while it is built; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** item.db with a root folder (parent -10) and its child, in the columns FolderRepository reads. */
    private byte[] itemDb(String folderName, String childName) throws Exception {
        File file = new File(tmp.getRoot(), "item.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE TFolders (_id INTEGER PRIMARY KEY, global_type, parent_id, sort_key, type, state, name,"
                + " parameters, statistics, creation_date, last_modified, version, tag, image)");
        // Columns left out of the insert stay NULL. Row 8 names row 7 as its parent, and image is
        // set to empty text.
        db.execSQL("INSERT INTO TFolders (_id, global_type, parent_id, sort_key, type, state, name, version, image)"
                + " VALUES (7, 0, -10, 1, 0, 0, ?, 1, ''), (8, 0, 7, 2, 0, 0, ?, 1, '')", new Object[]{folderName, childName});
        db.close();
        // The database is closed first so that every page is on disk before the file's bytes are
        // read.
        return Files.readAllBytes(file.toPath());
    }

    /** 60-byte little-endian header, the JSON scheme at offset 60, then the entries' bytes. */
    private static byte[] productPackage(byte[] db) throws Exception {
        // sz must equal db.length so that the reader can cut the entry out of the bytes that
        // follow the scheme.
        byte[] scheme = ("[{\"nm\":\"item.db\",\"sz\":" + db.length + "}]").getBytes(StandardCharsets.UTF_8);
        ByteBuffer header = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
        // The absolute puts store the scheme's offset (60) and length at 52 and 56, and the whole
        // length at 48; with a 100-byte scheme and an 8192-byte database, offset 48 holds 8352.
        header.putInt(0, 0x4B50).putInt(4, 1).putInt(40, 1).putInt(44, 60)
                .putInt(48, 60 + scheme.length + db.length).putInt(52, 60).putInt(56, scheme.length);
        // Absolute putInt calls leave the position at 0, so without this the relative put would
        // write "tok" over the first int; here it fills bytes 8 to 10.
        header.position(8);
        header.put("tok".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.array());
        out.write(scheme);
        out.write(db);
        return out.toByteArray();
    }

    @Test
    public void downloadedProductIsInstalledIntoTheFolderStore() throws Exception {
        session.signUp("ann@example.com", "secret1", "Ann");
        ProfileContext profile = SessionManager.getCurrentAccount();
        session.standIn.files.put("/storage/packs/paris.pkg", productPackage(itemDb("Paris sights", "Louvre")));
        Product product = new Product(new JSONObject("{ProductId:'paris',Title:'Paris',Description:'d',"
                + "RelativeIconUrl:'i',RelativeFileUrl:'packs/paris.pkg',Version:1,Id:0}"));
        File local = new File(profile.getMediaCache().getProfile(), "paris");
        local.mkdirs();
        // Registers 1 << 20 (1,048,576) blocks as total, free and available, so a free-space check
        // on this folder finds room.
        ShadowStatFs.registerStats(local, 1 << 20, 1 << 20, 1 << 20);

        // A true result only means the install started; the work carries on asynchronously, hence
        // the loop that follows.
        assertTrue(profile.getIoHelper().getInstallationManager().install(product, false));

        // Status 2 (installed) maps to action NONE
        for (int i = 0; i < 500 && product.getAction().getCurrentAction() != EProductAction.NONE; i++) {
            // Waits at most 500 × 20 ms = 10 s; if the action never reaches NONE, the loop just
            // ends and the asserts below fail.
            Thread.sleep(20);
            // Runs the tasks posted to the main thread, where the product's action gets updated.
            ShadowLooper.idleMainLooper();
        }
        Product installed = profile.getSettings().getProductRepository().loadBySku("paris");
        assertNotNull(installed);
        // The stored product must keep the id it was built with, 0 from the JSON.
        assertEquals(product.getId(), installed.getId());
        // The child is stored under the local id its installed parent got
        SortableEntry root = profile.getSettings().getFolderStore().getByParentId(-10).get("Paris sights");
        assertNotNull(root);
        assertTrue(profile.getSettings().getFolderStore().getByParentId(root.getId()).containsKey("Louvre"));
    }
}
