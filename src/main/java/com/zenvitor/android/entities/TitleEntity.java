/*
 * A WordEntity whose initFields sets the revision field to the ordinal of ItemType.TITLE; both
 * constructors only forward their arguments.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.EntityTypes.ItemType;

public class TitleEntity extends WordEntity {

    public TitleEntity() {

    }

    public TitleEntity(int id, int courseId, int parentId, int sectorId, int type, int revision, String ord, String caption,
                       String value, String label, String guid, String path, int idx, String itemName, String itemDesc, String itemGUid) {
        super(id, courseId, parentId, sectorId, type, revision, ord, caption, value, label, guid, path, idx, itemName, itemDesc, itemGUid);
    }

    @Override
    protected void initFields() {
        super.initFields();
        setRevision(ItemType.TITLE.ordinal());
    }

}
