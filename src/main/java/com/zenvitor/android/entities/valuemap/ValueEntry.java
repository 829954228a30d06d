/*
 * Holds a plain string or a nested PipeSerializable; a non-null nested wins when saved.
 */
package com.zenvitor.android.entities.valuemap;

public class ValueEntry {
    public String value;
    public PipeSerializable nested;

    public ValueEntry() {
    }

    public ValueEntry(String a_sValue) {
        value = a_sValue;
    }
}
