/*
 * Builds phrase book entities from JSON and checks what each exposes. Small test subclasses fill
 * in the abstract parts: TestPhrase shows its raw text, and TestCategory passes CREATOR, which
 * decides for each JSON child whether it becomes a sub-category or a phrase. One test sets a book
 * on the root category and checks that it reaches a phrase two levels down. Translations are
 * looked up per locale with an English fallback and written back through saveTranslations.
 */
package com.zenvitor.android.common.entities.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.zenvitor.android.common.serialization.JsonEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhrasebookTest {

    /**
     * Display text is simply the stored text, so no formatting comes into the assertions.
     */
    static class TestPhrase extends Phrase {
        TestPhrase(JSONObject members) {
            super(members);
        }

        @Override
        public String getDisplayText() {
            return getText();
        }
    }

    static class TestCategory extends Category {
        TestCategory(JSONObject members) {
            super(members, CREATOR);
        }
    }

    /**
     * createList hands out an empty ArrayList to fill. createItem ignores the key and chooses by
     * whether subItems is present, so an object with an empty subItems array would still become a
     * category.
     */
    static final JsonEntry.IListCreator<CategoryItemBase> CREATOR = new JsonEntry.IListCreator<CategoryItemBase>() {
        @Override
        public List<CategoryItemBase> createList() {
            return new ArrayList<>();
        }

        @Override
        public CategoryItemBase createItem(String key, JSONObject json) {
            return json.has("subItems") ? new TestCategory(json) : new TestPhrase(json);
        }
    };

    @Test
    public void phraseBookReadsItsHeader() throws Exception {
        PhraseBook book = new PhraseBook(new JSONObject(
                "{id:7,n:'Travel',mainLocale:'en',co:[8,1],availableLanguages:['en','de'],data:'{\"pbType\":2}'}"));
        assertEquals(7, book.getId());
        assertEquals("Travel", book.getName());
        assertEquals(EPhraseBookState.ON, book.getState());
        assertEquals(Arrays.asList(EPhraseBookContentOrder.TEXT, EPhraseBookContentOrder.TRANSLATION), book.getContentOrders());
        assertEquals(Arrays.asList("en", "de"), book.getLanguages());
        assertEquals(2, book.getData().getType());
    }

    @Test
    public void missingOrBrokenDataGivesTypeZero() throws Exception {
        assertEquals(0, new PhraseBook(new JSONObject("{}")).getData().getType());
        // data that is present but cannot be parsed gives type 0, the same as when data is
        // missing.
        assertEquals(0, new PhraseBook(new JSONObject("{data:'{pbType'}")).getData().getType());
    }

    @Test
    public void categoryTreeHandsBookToPhrasesAndTranslationsFallBackToEnglish() throws Exception {
        TestCategory root = new TestCategory(new JSONObject("{id:1,txt:'Food',subItems:["
                + "{id:2,txt:'Hello',translations:{en:{text:'Hello'},de:{text:'Hallo'}}},"
                + "{id:3,txt:'Drinks',subItems:[{id:4,txt:'Water'}]}]}"));
        PhraseBook book = new PhraseBook(new JSONObject("{id:9}"));
        // The book is set only on the root. The assertions below check that it is handed down to
        // nested items.
        root.setBook(book);

        Phrase hello = (Phrase) root.getSubItems().get(0);
        Category drinks = (Category) root.getSubItems().get(1);
        Phrase water = (Phrase) drinks.getSubItems().get(0);
        assertEquals(CategoryItemBase.ECategoryItemType.CATEGORY, drinks.getItemType());
        assertEquals(4, water.getId());
        // The phrase under Drinks holds the very same book instance, not a copy.
        assertSame(book, water.getBook());
        assertEquals("Hallo", hello.getTranslation("de"));
        // There is no fr entry, so the lookup falls back to the en text Hello.
        assertEquals("Hello", hello.getTranslation("fr"));
        // A phrase with no translations at all yields an empty string, not null.
        assertEquals("", water.getTranslation("de"));
    }

    @Test
    public void savedTranslationsAreReadBack() throws Exception {
        TestPhrase phrase = new TestPhrase(new JSONObject(
                "{id:2,translations:{de:{text:'Hallo',trans:'ha-lo',locale:'de_DE',comments:{en:'greeting'}}}}"));
        Map<String, PhraseTranslation> translations = phrase.getTranslations();
        // Only the text is changed. Transcription, locale and comment still reloading intact shows
        // that whole entries are written back.
        translations.get("de").setText("Guten Tag");
        phrase.saveTranslations(translations);

        // loadTranslations reads the stored translations again rather than returning the map
        // edited above.
        PhraseTranslation reloaded = phrase.loadTranslations().get("de");
        assertEquals("Guten Tag", reloaded.getText());
        assertEquals("ha-lo", reloaded.getTranscription());
        assertEquals("de_DE", reloaded.getLocale());
        assertEquals("greeting", reloaded.getComment("en"));
    }
}
