/*
 * Parses vocabulary lists from JSON with capitalised keys and checks the list header and the order
 * of the vocabs. The list in the first test, with a valid Data state and a Vocabs array, gets a
 * local entry at position 0 ahead of the remote vocabs. Broken Data gives state 0 and no local
 * entry, and a list without Vocabs reports null until add creates its list.
 */
package com.zenvitor.android.common.entities.vocabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VocabListTest {

    @Test
    public void listParsesVocabsAndPutsOwnPhraseFirst() throws Exception {
        // Data is a nested JSON string holding State. No version is given, yet getVersion is
        // expected to return 1.
        VocabList list = new VocabList(new JSONObject("{Id:5,ReferenceName:'colors',Data:'{\"State\":2}',"
                + "Vocabs:[{Id:11,Meaning:'red',AudioTag:'r1',SortKey:1},{Id:12,Meaning:'blue'}]}"));
        assertEquals(5, list.getRemoteId());
        assertEquals("colors", list.getReferenceName());
        assertEquals(2, list.getState());
        assertEquals(1, list.getVersion());

        List<IVocab> vocabs = list.getVocabs();
        // Two remote vocabs plus the local entry at index 0 make 3.
        assertEquals(3, vocabs.size());
        assertTrue(vocabs.get(0).isLocal());
        assertEquals(11, vocabs.get(1).getRemoteId());
        assertEquals("red", vocabs.get(1).getMeaning());
        assertEquals("r1", vocabs.get(1).getAudioTag());
        assertFalse(vocabs.get(1).isLocal());
        // After the local entry, remote vocabs keep their input order.
        assertEquals("blue", vocabs.get(2).getMeaning());
    }

    @Test
    public void badDataGivesNoOwnPhraseAndMissingVocabsAreAddedLater() throws Exception {
        // Data that cannot be parsed gives state 0, and the list holds only the one remote vocab,
        // with no local entry.
        VocabList bad = new VocabList(new JSONObject("{Data:'{State',Vocabs:[{Id:1}]}"));
        assertEquals(0, bad.getState());
        assertEquals(1, bad.getVocabs().size());

        VocabList empty = new VocabList(new JSONObject("{Data:'{\"State\":2}'}"));
        // Without a Vocabs key the list is null rather than empty, even though State is valid, so
        // no local entry is added either.
        assertNull(empty.getVocabs());
        // add creates the list on demand, so the added vocab sits at index 0.
        empty.add(new Vocab(new JSONObject("{Id:3}")));
        assertEquals(3, empty.getVocabs().get(0).getRemoteId());
    }
}
