/*
 * Abstract entity whose members are parsed lazily from its raw text. MembersArray calls
 * initMembers on first access. onTextChanged resets the array, so the next read parses the new
 * text. Parsing fills Extras and ExtrasBasic, and subclasses add keys by overriding fillFields.
 * serialize returns the raw text unchanged until members have been parsed; after that it rebuilds
 * the text from toMap.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.MembersArray;
import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.interfaces.ExtendedSettings;
import com.zenvitor.android.entities.settings.ReminderSettings;
import com.zenvitor.android.entities.valuemap.NestedValueMap;
import com.zenvitor.android.entities.valuemap.StringEntityMap;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtendableEntity extends Entity implements INotifier, ExtendedSettings, IContentEntity {

    /**
     * Cleared whenever the label changes.
     */
    private ReminderSettings cachedExtra;
    private final MembersArray<MemberKey> members = new MembersArray<ExtendableEntity.MemberKey>(MemberKey.class, new MembersArray.IActionInit<MemberKey>() {
        @Override
        public void init(MembersArray<MemberKey>.Fields fields) {
            initMembers(fields);
        }
    });

    protected ExtendableEntity(int skillFlag) {
        super(skillFlag);
    }

    protected ExtendableEntity(int id, int courseId, int parentId, int sectorId, int type, int revision, String name, String label,
                               String guid, String path, String thumbUrl, String settings, int idx, String itemName, String itemDesc, String itemGUid) {
        super(id, courseId, parentId, sectorId, type, revision, name, label, guid, path, thumbUrl, settings, idx, itemName, itemDesc, itemGUid);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getMember(final MemberKey key) {
        // The cast is unchecked. If T does not match the stored object's type, the
        // ClassCastException appears at the caller's use site.
        return (T) members.get(key);
    }

    protected Boolean isEnabled() {
        // True once the members have been parsed from the current raw text.
        return members.isInitialized();
    }

    @Override
    protected void onTextChanged() {
        members.reset();
    }

    private void initMembers(final MembersArray<MemberKey>.Fields values) {
        // The sub-version is recorded through setSubVersion even when it is newer than getVersion.
        final int valuesVersion = ParamCodec.defaultCodec.parseSubVersion(getRawText());
        setSubVersion(valuesVersion);
        // newer parameter versions are left unparsed
        if (valuesVersion <= getVersion()) {
            // With getVersion returning 1, version 1 is parsed, a newer version such as 2 is
            // skipped and leaves members unset, and an older one such as 0 throws.
            switch (valuesVersion) {
                case 1:
                    fillFields(ParamCodec.defaultCodec.parse(getRawText()), values);
                    break;
                default:
                    throw new IllegalArgumentException("parameters version");
            }
        }
        // Runs whether or not any fields were filled.
        onParametersParsed();
    }

    @Override
    protected void initFields() {
        super.initFields();
    }

    @Override
    public void setLabel(final String description) {
        super.setLabel(description);
        this.cachedExtra = null;
    }

    protected Map<String, String> toMap(final int nestingLevel, final DetailLevel detailLevel) {
        // Nested values are serialized one level deeper than this entity.
        int nextLevel = nestingLevel + 1;
        Map<String, String> props = new HashMap<String, String>();
        // Subclass entries go in first, so "Extra" and "ExtrasBasic" written afterwards take
        // precedence over keys with the same names.
        fillMap(props, nestingLevel, detailLevel);
        NestedValueMap extra = getExtra();
        if (extra != null)
            props.put("Extra", extra.serialize(nextLevel, detailLevel));

        StringEntityMap extrasBasic = getExtrasBasic();
        if (extrasBasic != null)
            props.put("ExtrasBasic", extrasBasic.serialize(nextLevel, detailLevel));

        return props;
    }

    protected void fillMap(final Map<String, String> props, final int nestingLevel, final DetailLevel detailLevel) {

    }

    @Override
    public final String serialize(final DetailLevel detailLevel) {
        // Entities whose members were never read give back their exact original text.
        if (!isEnabled())
            return getRawText();
        return ParamCodec.defaultCodec.serializeEntries(getVersion(), toMap(1, detailLevel));
    }

    protected void fillFields(final Map<String, String> props, final MembersArray<MemberKey>.Fields values) {
        String val = props.get("Extra");
        // An absent key leaves the member unset instead of storing an empty map.
        if (val != null)
            values.set(MemberKey.Extras, NestedValueMap.create(null, val));

        val = props.get("ExtrasBasic");
        if (val != null)
            values.set(MemberKey.ExtrasBasic, StringEntityMap.create(null, val));
    }

    @Override
    public void onNotify(Object sender, INotifier.NotifierArgs args) {
    }

    public NestedValueMap getExtra() {
        return getMember(MemberKey.Extras);
    }

    private StringEntityMap getExtrasBasic() {
        return getMember(MemberKey.ExtrasBasic);
    }

    protected static enum MemberKey {
        Options,
        Type,
        Params,
        /**
         * MediaEntity fills Type and Params through these keys.
         */
        Extras,
        ExtrasBasic
    }
}
