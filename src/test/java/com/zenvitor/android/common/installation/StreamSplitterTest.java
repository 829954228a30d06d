/*
 * Checks that StreamSplitter cuts one input stream into files following an ordered list of
 * FileEntry records parsed from JSON (nm name, sz byte count, tp type). In these cases the first
 * entry lands in the database folder. An entry with tp 1 opens a folder inside storage that later
 * entries go into, and other entries go into the current folder. Further tests cover progress
 * callbacks, entries longer than one read, resuming at a later index, names escaping storage,
 * short streams, and the little-endian Header layout.
 */
package com.zenvitor.android.common.installation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.zenvitor.android.common.serialization.JsonHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamSplitterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parses the JSON array into FileEntry objects with the entry's own creator.
     */
    private static List<FileEntry> entries(String json) throws Exception {
        return JsonHelper.parseList(new JSONArray(json), FileEntry.creator);
    }

    /**
     * Reads a whole file back as UTF-8 text for comparison.
     */
    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "utf-8");
    }

    @Test
    public void streamIsSplitIntoDatabaseFolderAndFiles() throws Exception {
        File storage = tmp.newFolder("store");
        File db = tmp.newFolder("db");
        final List<Integer> progress = new ArrayList<>();
        StreamSplitter splitter = new StreamSplitter(storage, db);
        splitter.setProgressListener(new StreamSplitter.IProgressListener() {
            @Override
            public void onProgress(int position, int total, FileEntry entry) {
                progress.add(position);
            }
        });
        // The 9 bytes split as abc into db/main.db, de into store/img/img (the folder entry's own
        // bytes go to a file of the same name), and fghi into store/img/a.png.
        splitter.split(new ByteArrayInputStream("abcdefghi".getBytes("utf-8")),
                entries("[{nm:'main.db',sz:3},{nm:'img',sz:2,tp:1},{nm:'a.png',sz:4}]"), 0);

        assertEquals("abc", read(new File(db, "main.db")));
        assertEquals("de", read(new File(storage, "img/img")));
        assertEquals("fghi", read(new File(storage, "img/a.png")));
        // Three entries produce reported positions 1 and 2 only, with no call for position 0.
        assertEquals(Arrays.asList(1, 2), progress);
    }

    @Test
    public void entriesLongerThanOneReadKeepTheirBytes() throws Exception {
        // 155000 bytes with a position-dependent pattern, so an offset slip between entries
        // changes the content. The sizes 70000 + 80000 + 5000 add up to the total.
        byte[] data = new byte[155000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 31 + i / 251);
        File storage = tmp.newFolder("store");
        File db = tmp.newFolder("db");
        new StreamSplitter(storage, db).split(new ByteArrayInputStream(data),
                entries("[{nm:'main.db',sz:70000},{nm:'b.bin',sz:80000},{nm:'c.bin',sz:5000}]"), 0);

        // Each file must match its exact slice of the input, bytes 0..70000, 70000..150000 and
        // 150000..155000.
        assertArrayEquals(Arrays.copyOfRange(data, 0, 70000), Files.readAllBytes(new File(db, "main.db").toPath()));
        assertArrayEquals(Arrays.copyOfRange(data, 70000, 150000), Files.readAllBytes(new File(storage, "b.bin").toPath()));
        assertArrayEquals(Arrays.copyOfRange(data, 150000, 155000), Files.readAllBytes(new File(storage, "c.bin").toPath()));
    }

    @Test
    public void resumeWritesIntoThePrecedingFolderAndNamesMayNotLeaveStorage() throws Exception {
        File storage = tmp.newFolder("store");
        File db = tmp.newFolder("db");
        List<FileEntry> list = entries("[{nm:'main.db',sz:3},{nm:'img',sz:2,tp:1},{nm:'a.png',sz:4}]");
        // Starting at index 2 with only the third entry's bytes still puts a.png inside img, the
        // folder opened by entry 1 even though that entry is skipped.
        new StreamSplitter(storage, db).split(new ByteArrayInputStream("fghi".getBytes("utf-8")), list, 2);
        assertEquals("fghi", read(new File(storage, "img/a.png")));

        try {
            // ../evil would resolve beside storage. The split must throw IOException and leave no
            // file in storage's parent.
            new StreamSplitter(storage, db).split(new ByteArrayInputStream("abcde".getBytes("utf-8")),
                    entries("[{nm:'main.db',sz:3},{nm:'../evil',sz:2}]"), 0);
            fail();
        } catch (IOException expected) {
            assertTrue(!new File(storage.getParentFile(), "evil").exists());
        }
    }

    @Test
    public void headerReadsLittleEndianFields() {
        // A 60-byte little-endian buffer. Absolute puts set offset 0 (format id), 4 (version), 40
        // (file count), 44 (header size) and 48 (total size).
        ByteBuffer buffer = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, 0x4B50).putInt(4, 2).putInt(40, 5).putInt(44, 60).putInt(48, 1000);
        buffer.position(8);
        // A relative put after position(8), so the title bytes start at offset 8.
        buffer.put("Paris".getBytes());
        Header header = new Header(buffer.array());
        assertEquals(0x4B50, header.formatId);
        assertEquals(5, header.fileCount);
        assertEquals(60, header.headerSize);
        assertEquals(1000, header.totalSize);
        // startsWith is used because the title field runs on past Paris with the buffer's
        // remaining zero bytes.
        assertTrue(header.title.startsWith("Paris"));
        // With 2 at offset 4 the header does not count as the old version.
        assertTrue(!header.isOldVersion());
    }

    @Test
    public void streamEndingInsideAnEntryFailsTheSplit() throws Exception {
        try {
            // The entries need 7 bytes but the stream has 5, so the split must fail with
            // IOException rather than write a short file.
            new StreamSplitter(tmp.newFolder("store"), tmp.newFolder("db")).split(
                    new ByteArrayInputStream("abcde".getBytes("utf-8")),
                    entries("[{nm:'main.db',sz:3},{nm:'a.png',sz:4}]"), 0);
            fail();
        } catch (IOException expected) {
        }
    }
}
