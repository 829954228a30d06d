/*
 * Abstract base that gives each instance a random UUID string when it is built, accepts every
 * input by default, and leaves process to subclasses.
 */
package com.zenvitor.android.entities.entries;

import java.util.Collection;
import java.util.UUID;

public abstract class IdentifiedBase {
    private final String uuid = UUID.randomUUID().toString();

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns true for any code, type and result; subclasses override it to filter.
     */
    public boolean accepts(String a_sCode, int a_nType, UserSettings a_oResult) {
        return true;
    }

    public abstract void process(String a_sCode, int a_nType, UserSettings a_oResult);

    public void handleItems(Collection<EntryItem> a_arEntryItems) {
    }
}
