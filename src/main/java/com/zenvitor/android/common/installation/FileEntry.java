/*
 * Describes one entry of a packed file list, read from a JSON object whose short keys hold name,
 * offset, size and type. The static creator plugs the class into the JsonEntry list parser: it
 * supplies an ArrayList and turns each JSON object into an entry, ignoring the item name it is
 * given.
 */
package com.zenvitor.android.common.installation;

import com.zenvitor.android.common.serialization.JsonEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FileEntry {
    public static final JsonEntry.IListCreator<FileEntry> creator = new JsonEntry.IListCreator<FileEntry>() {
        @Override
        public List<FileEntry> createList() {
            return new ArrayList<>();
        }
        @Override
        public FileEntry createItem(String strName, JSONObject jsonObject) {
            return createEntry(strName, jsonObject);
        }
        public FileEntry createEntry(String strName, JSONObject jsonObject) {
            return new FileEntry(jsonObject);
        }
    };

    private int offset;
    private int size;
    private String name;
    private int type; // more than 0 - folder

    /**
     * Missing keys do not throw, because optString and optInt fall back to org.json defaults, so
     * an absent size or type reads as 0.
     */
    public FileEntry(JSONObject jsonObject) {
        name = jsonObject.optString("nm");
        offset = jsonObject.optInt("ost");
        size = jsonObject.optInt("sz");
        type = jsonObject.optInt("tp");
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

}
