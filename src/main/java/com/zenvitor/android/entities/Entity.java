/*
 * Adds a name, revision number, description and a second guid to SortableEntity. The guid passed
 * to the super constructor and the one stored here come from different arguments. initFields
 * resets the name to "" and the revision to 0, and toString returns the name.
 */
package com.zenvitor.android.entities;

public class Entity extends SortableEntity {
    private String name2;
    private int revision;
    private String description;
    private String guid;

    protected Entity(int skillFlag) {
        super(skillFlag);
    }

    public Entity(int id, int courseId, int parentId, int sectorId, int revision, int type, String ord, String name, String label,
                  String guid, String path, String thumbUrl, int state, String serializedSettings, String description, String nameGuid) {
        // The guid argument goes to the super constructor, while this.guid comes from nameGuid, so
        // getGuid returns nameGuid.
        super(id, courseId, parentId, sectorId, type, ord, label, guid, path, thumbUrl, state, serializedSettings);
        this.name2 = name;
        this.revision = revision;
        this.description = description;
        this.guid = nameGuid;
    }

    public int getVersion() {
        return 1;
    }

    public void setRevision(final int revision) {
        this.revision = revision;
    }

    public String getName() {
        return this.name2;
    }

    @Override
    protected void initFields() {
        super.initFields();
        this.revision = 0;
        this.name2 = "";
    }

    public String getDescription() {
        return this.description;
    }

    public String getGuid() {
        return this.guid;
    }

    @Override
    public String toString() {
        return getName();
    }
}
