/*
 * Phrase book entry read from JSON members, with each field parsed on first use and cached: state,
 * id, name, products, available languages, content orders, icons, main locale, and an options
 * block parsed from a "data" string. Code and placement are read again on every call. Title and
 * key are aliases for the name and the main locale.
 */
package com.zenvitor.android.common.entities.phrasebook;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhraseBook extends JsonEntry implements IPhraseBook {
    protected EPhraseBookState state;
    protected Integer id;
    protected String name;
    protected List<EPhraseBookContentOrder> contentOrders;
    protected String icon;
    protected String icon2x;
    protected String mainLocale;
    protected List<String> products;
    protected List<String> languages;
    protected PhrasebookData data;

    protected PhraseBook() {}

    public PhraseBook(JSONObject members) {
        super(members);
    }

    public EPhraseBookState getState(){
        if (state == null)
            state = EPhraseBookState.fromValue(getIntOrDefault("state", EPhraseBookState.ON.getValue()));
        return state;
    }

    public int getId() {
        if (id == null)
            id = getInt("id");
        return id;
    }

    public List<String> getProducts() {
        if (products == null)
            products = JsonHelper.toStringList(getArray("products"));
        return products;
    }

    @Override
    public List<String> getLanguages() {
        if (languages == null)
            languages = JsonHelper.toStringList(getArray("availableLanguages"));
        return languages;
    }

    public String getName() {
        if (name == null)
            name = getString("n");
        return name;
    }

    @Override
    public List<EPhraseBookContentOrder> getContentOrders() {
        if (contentOrders == null) {
            // The list is assigned before parsing, so on a failure it keeps whatever entries were
            // already added, and later calls do not retry.
            contentOrders = new LinkedList<EPhraseBookContentOrder>();
            try {
                JSONArray jsonArray = getArray("co");
                for (int i = 0; i < jsonArray.length(); i++)
                    contentOrders.add(EPhraseBookContentOrder.fromFlag((int) jsonArray.get(i)));

            } catch (Exception e) {
                LogWriter.logException(e);
            }
        }
        return contentOrders;
    }

    public String getIcon() {
        // A null result is not cached, so the lookup runs again on the next call.
        if (icon == null)
            icon = getOptionalString("ico");
        return icon;
    }

    public String getIcon2x() {
        if (icon2x == null)
            icon2x = getOptionalString("ico2x");
        return icon2x;
    }

    @Override
    public String getMainLocale() {
        if (mainLocale == null)
            mainLocale = getString("mainLocale");
        return mainLocale;
    }

    public PhrasebookData getData(){
        if (data == null)
            data = PhrasebookData.parse(getStringValue("data", ""));
        return data;
    }

    public String getTitle() {
        return getName();
    }

    /**
     * The book's key among the books of a crawl: its main language.
     */
    public String getKey() {
        return getMainLocale();
    }

    public String getCode() {
        return getString("code");
    }

    /**
     * Where the book is offered, as bits (4: chat input).
     */
    public PhraseBookPlacement getPlacement() {
        return new PhraseBookPlacement(getInt("placement", 0));
    }
}
