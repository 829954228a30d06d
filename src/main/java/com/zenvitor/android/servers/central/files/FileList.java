/*
 * Reads the "files" array of a JSON object into a list of FileList, wrapping each element as
 * another FileList so nested entries can be walked the same way. MediaFileRequest uses it on an
 * upload response that carries "err".
 */
package com.zenvitor.android.servers.central.files;

import com.zenvitor.android.common.serialization.JsonEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class FileList extends JsonEntry {

    FileList(JSONObject aObj) {
        super(aObj);
    }

    public List<FileList> getFiles() {
        return getList("files", new IListCreator<FileList>() {
            @Override
            public List<FileList> createList() {
                return new ArrayList<>();
            }
            @Override
            public FileList parseItem(String type, JSONObject aJsonObject) {
                // The type argument is ignored; every item becomes a FileList.
                return createItem(type, aJsonObject);
            }

            public FileList createItem(String type, JSONObject aJsonObject) {
                return new FileList(aJsonObject);
            }
        });
    }
}
