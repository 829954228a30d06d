/*
 * Adds parsed parameters to an entity. A MembersArray of keyed fields is filled by readFields,
 * which reads the raw text's header and hands the parsed map to the readFieldsFrom hook.
 * buildParamString writes the fields back through the buildParams and fillParams hooks. Text
 * changes call reset on the members.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.common.entities.MembersArray;
import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.entries.SortableEntry;

import java.util.HashMap;
import java.util.Map;

public abstract class ParamEntity extends BaseEntity3 implements INotifier, IContentEntity, SortableEntry {
    /**
     * The init action passes the collector to readFields, so subclasses set fields only through
     * readFieldsFrom.
     */
    private final MembersArray<FieldKey> members = new MembersArray<FieldKey>(FieldKey.class, new MembersArray.IActionInit<FieldKey>() {
        @Override
        public void init(MembersArray<FieldKey>.Fields collector) {
            readFields(collector);
        }
    });


    protected enum FieldKey {
        Flags,
        Category,
        Course,
        Playlist,
        Common,
        Guid
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    protected ParamEntity(int flags) {
        super(flags);
    }

    public ParamEntity(BaseEntity3 m) {
        super(m);
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    protected void initFields() {
        super.initFields();
    }

    private boolean dirty;


    protected Map<String, String> buildParams(int subVersion, EntityTypes.DetailLevel detailLevel)
    {
        Map<String, String> dict = new HashMap<String, String>();
        fillParams(dict, subVersion, detailLevel);
        return dict;
    }

    protected void fillParams(Map<String, String> m, int subVersion, EntityTypes.DetailLevel detailLevel) {

    }

    @Override
    public final String serialize(EntityTypes.DetailLevel detailLevel) {
        return buildParamString(1, detailLevel);
    }

    public final String buildParamString(int subVersion, EntityTypes.DetailLevel detailLevel)
    {
        // While the members are not initialized, the stored text is returned unchanged; once they
        // are, the text is rebuilt from the fields with getGeneration (1) as the header
        // sub-version, giving v01.01 with the default codec.
        return isSet()
                ? ParamCodec.defaultCodec.serializeEntries(getGeneration(), buildParams(subVersion, detailLevel))
                : getRawText();
    }

    private void readFields(MembersArray<FieldKey>.Fields collector) {
        // A missing or malformed header gives -1, which is at most 1 and so reaches the throwing
        // default case; a higher sub-version skips field reading but still calls
        // onParametersParsed.
        int subVersion = ParamCodec.defaultCodec.parseSubVersion(getRawText());
        setSubVersion(subVersion);

        // versions newer than this generation are left unparsed
        if (subVersion <= getGeneration()) {
            switch (subVersion) {
                case 1:
                    Map<String, String> dict = ParamCodec.defaultCodec.parse(getRawText());
                    readFieldsFrom(dict, collector);
                    break;
                default:
                    throw new IllegalArgumentException("parameters version");
            }
        }

        onParametersParsed();
    }

    protected void readFieldsFrom(Map<String, String> dict, MembersArray<FieldKey>.Fields collector)
    {
    }

    public ParamEntity copy() {
        // clone ends here too, so every copy comes from the subclass's createCopy.
        return createCopy();
    }

    protected Boolean isSet()
    {
        return members.isInitialized();
    }

    protected <T> T getField(FieldKey name)
    {
        return members.get(name);
    }

    protected <T> void setField(FieldKey name, T value)
    {
        members.set(name, value);
    }


    @Override
    protected void onTextChanged()
    {
        members.reset();
    }

    protected abstract ParamEntity createCopy();
}
