/*
 * Adds a LoadPart type to DatedEntity. The int constructor converts the type from an ordinal. The
 * copy constructor and copyFrom carry the type over. Ordering compares the entity's key with a
 * plain name string.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.EntityTypes.LoadPart;
import com.zenvitor.android.entities.entries.SortableEntry;

public class TypedEntity extends DatedEntity implements SortableEntry {

    private LoadPart type4;

    protected TypedEntity(final int skillFlag, final int version) {
        super(skillFlag);
        setLevel(version);
    }

    public TypedEntity(int id, int type, int sectorId, int __type4, int parentId, String settingsStr, String name, String __guid, String __path, int idx) {
        super(id, type, sectorId, parentId, settingsStr, name, __guid, __path, idx, "");
        // __type4 must be a valid LoadPart ordinal, or ArrayIndexOutOfBoundsException is thrown.
        type4 = LoadPart.values()[__type4];
    }

    protected TypedEntity(final TypedEntity object) {
        super(object);
        copyTypeFrom(object);
    }

    public LoadPart getType() {
        return type4;
    }

    protected void setType(LoadPart object) {
        type4 = object;
    }

    private void copyTypeFrom(final TypedEntity from) {
        type4 = from.type4;
    }

    @Override
    protected void copyFrom(final DatedEntity object) {
        // The type is set before the dated fields are copied. A source that is not a TypedEntity
        // throws ClassCastException.
        type4 = ((TypedEntity) object).type4;
        super.copyFrom(object);
    }

    public int getVersion() {
        return 1;
    }

    @Override
    public int compareTo(String o) {
        // Compared with a String name, not another entity.
        return compareToName(o);
    }

    public int compareToName(String name) {
        // Uses String.compareTo on the key, so the key "abc" compared with "abd" gives a negative
        // result.
        return getKey().compareTo(name);
    }
}
