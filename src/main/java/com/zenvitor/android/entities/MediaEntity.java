/*
 * Adds a content kind and typed parameters to the member keys declared in ExtendableEntity.
 * fillFields reads "Type" as a ContentKind ordinal and passes it to TypedSettingsFactory to build
 * the Params object. toMap writes both back only once the members have been parsed.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.MembersArray;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.EntityTypes.ItemType;
import com.zenvitor.android.entities.interfaces.Tagged;
import com.zenvitor.android.entities.settings.ParametersBase;
import com.zenvitor.android.entities.settings.TypedSettingsFactory;

import java.util.Map;

public class MediaEntity extends ReaderBase implements IContentEntity {

    protected MediaEntity() {

    }

    public MediaEntity(int __skillFlag, int __id, int __parentId, int __sectorId, int __type, int __revision, String __ord, String __label, String name, String path, String thumbUrl, String serializedSettings, int version, String itemName, String itemDesc, String itemGUid) {
        super(__skillFlag, __id, __parentId, __sectorId, __type, __revision, __ord, __label, name, path, thumbUrl, serializedSettings, version, itemName, itemDesc, itemGUid);
    }

    @Override
    protected Map<String, String> toMap(final int nestingLevel, final DetailLevel detailLevel) {
        Map<String, String> props = super.toMap(nestingLevel, detailLevel);
        // Type and Params are written only after the members have been parsed.
        if (isEnabled()) {
            // The kind is stored by ordinal, so GAME is written as "1".
            props.put("Type", String.valueOf(((ContentKind) getMember(MemberKey.Type)).ordinal()));
            props.put("Params", ((ParametersBase) getMember(MemberKey.Params)).serialize(nestingLevel + 1, detailLevel));
        }
        return props;
    }

    @Override
    protected void fillFields(final Map<String, String> props, final MembersArray<MemberKey>.Fields values) {
        super.fillFields(props, values);
        ContentKind kind = ContentKind.NONE;
        if (props.containsKey("Type"))
            kind = ContentKind.values()[Integer.parseInt(props.get("Type"))];

        values.set(MemberKey.Type, kind);

        // A missing "Params" key gives the factory an empty string; the kind decides which
        // settings type is created.
        String val = props.containsKey("Params") ? props.get("Params") : "";
        Tagged params = TypedSettingsFactory.create(this, val, kind);
        values.set(MemberKey.Params, params);
    }

    @Override
    protected void initFields() {
        super.initFields();
        // The revision field is set to the ordinal of ItemType.AUDIO.
        setRevision(ItemType.AUDIO.ordinal());
    }

    public static enum ContentKind {
        NONE,
        GAME
    }

}
