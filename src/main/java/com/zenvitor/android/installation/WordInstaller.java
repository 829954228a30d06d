/*
 * Installation handler that turns the profile's words for the inherited entity type into entry
 * rows and inserts them in one batch. `prepare` builds the rows, `save` writes them, and `begin`
 * and `cleanup` do nothing, so `prepare` must run before `save` for anything to be stored.
 */
package com.zenvitor.android.installation;

import android.text.TextUtils;

import com.zenvitor.android.chat.db.EntryKind;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.HandlersConnector;
import com.zenvitor.android.entities.WordEntity;
import com.zenvitor.android.entities.entries.EntryData;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.ArrayList;
import java.util.List;

public class WordInstaller extends InstallationHandler {
    private List<EntryData> entries;

    public WordInstaller(int productId, HandlersConnector<InstallationHandler> connector, ProfileContext account) {
        super(productId, connector, account);
    }

    @Override
    public void prepare() {
        // Words with an empty or null GUID are dropped. Each remaining word gives one entry
        // carrying the entity type, the word's id, the word kind id, and the word's GUID,
        // description and extra value.
        List<WordEntity> words = getProfile().getSettings().getLanguages().loadWords(super.entityType);
        entries = new ArrayList<>(words.size());
        for (WordEntity w : words) {
            if (!TextUtils.isEmpty(w.getGuid())) {
                EntryData entry = new EntryData();
                entry.setFieldB(super.entityType);
                entry.setFieldC(w.getId());
                entry.setFieldD(EntryKind.Type.WORD.id);
                entry.setFieldE(w.getGuid());
                entry.setFieldF(w.getDescription());
                entry.setFieldG(w.getExtra());
                entries.add(entry);
            }
        }
    }

    @Override
    public void begin() {}

    @Override
    public void save() throws DBaseException {
        // Does nothing when `prepare` has not run or found no usable words.
        if (entries != null && entries.size() > 0)
            getProfile().getSettings().getEntryStorage().insertAll(entries);
    }

    @Override
    public void cleanup() {}
}
