/*
 * A ReaderBase entity tagged as a WORD item, whose Options member holds text settings stored under
 * the "Word" key. fillFields builds a TextSettings from that text, or a default one when the key
 * is absent, and toMap writes it back with serialize at the next index.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.MembersArray;
import com.zenvitor.android.entities.settings.ParametersBase;
import com.zenvitor.android.entities.settings.TextSettings;

import java.util.Map;

public class WordEntity extends ReaderBase {
    protected WordEntity() {
        super();
    }

    public WordEntity(int id, int parentId, int level, int sortOrder, int type, int pairId, String name, String description, String label, String guid, String key, String imgKey, int version, String value, String phonImgKey, String phonAudKey) {
        super(id, parentId, level, sortOrder, type, pairId, name, description, label, guid, key, imgKey, version, value, phonImgKey, phonAudKey);
    }

    @Override
    protected void initFields() {
        super.initFields();
        // The revision is the ordinal of ItemType.WORD, which is 1.
        setRevision(EntityTypes.ItemType.WORD.ordinal());
    }

    @Override
    protected Map<String, String> toMap(int index, EntityTypes.DetailLevel level) {
        Map<String, String> fields = super.toMap(index, level);
        // Options must hold a ParametersBase or the cast throws ClassCastException; the nested
        // settings are serialized at index+1.
        fields.put("Word", ((ParametersBase)this.getMember(MemberKey.Options)).serialize(index+1, level));
        return fields;
    }

    @Override
    protected void fillFields(Map<String, String> fields, MembersArray<MemberKey>.Fields members) {
        super.fillFields(fields, members);
        // Presence is tested with containsKey, so a "Word" key mapped to null is still passed to
        // TextSettings.create.
        TextSettings pb = fields.containsKey("Word") ? TextSettings.create(this, fields.get("Word")) : TextSettings.createDefault(this);
        members.set(MemberKey.Options, pb);
    }
}
