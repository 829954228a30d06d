/*
 * Extends SortableEntity with one integer version that the full constructor sets, the copy
 * constructor copies and initFields resets to zero; getSourceType reads that same value, and the
 * string form of the entity is its key.
 */
package com.zenvitor.android.entities;

public class BaseEntity3 extends SortableEntity {

    private int version;

    protected BaseEntity3(int flags) {
        super(flags);
    }

    public BaseEntity3(int id, int flags, int skillflags, int levelflags, int version, int queue , String key, String text, String audio, String addinfo, String params, int revision, String localKey) {
        super(id, flags, skillflags, levelflags, queue, key, text, audio, addinfo, params, revision, localKey);
        this.version = version;
    }

    protected BaseEntity3(BaseEntity3 m) {
        super(m);
        copyFrom(m);
    }

    public int getVersion() {
        return version;
    }

    /**
     * The preset source ordinal the record was stored with, the same value as getVersion.
     */
    public int getSourceType() {
        return version;
    }

    protected void setVersion(int version)
    {
        this.version = version;
    }

    /**
     * Fixed at 1 here; ParamEntity writes this value as the header sub-version when serializing,
     * and reads fields only from text whose sub-version is at most this value.
     */
    public int getGeneration() {
        return 1;
    }

    @Override
    protected void initFields() {
        super.initFields();
        version = 0;
    }

    private void copyFrom(BaseEntity3 src) {
        version = src.version;
    }

    @Override
    public String toString() {
        return getKey();
    }
}
