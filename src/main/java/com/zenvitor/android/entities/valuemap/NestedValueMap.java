/*
 * Map of ValueEntry items. Loading turns each field into a plain string value. Saving writes each
 * entry's plain value, or the serialized text of its nested PipeSerializable when one is set.
 */
package com.zenvitor.android.entities.valuemap;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;

import java.util.Map;

public class NestedValueMap extends AbstractEntityMap<ValueEntry> {

    @Override
    protected void loadLevel(Map<String, String> a_importFields, int a_nCurVersion) {
        // Only version 1 is read; any other version leaves entries unchanged. Each field loads as
        // a plain value with nested left null.
        switch (a_nCurVersion) {
            case 1:
                for (Map.Entry<String, String> pore : a_importFields.entrySet())
                    entries.put(pore.getKey(), new ValueEntry(pore.getValue()));
                break;
        }
    }

    @Override
    protected void saveFields(Map<String, String> a_exportFields, int a_nCurVersion, DetailLevel a_eDetailLevel) {
        // Nested objects are serialized one version above the incoming one; a map saved at version
        // 2 writes its nested entries at version 3.
        int nNextVersion = a_nCurVersion + 1;
        for (Map.Entry<String, ValueEntry> pore : entries.entrySet()) {
            ValueEntry valueEntry = pore.getValue();
            // Plain values go in without escaping, unlike StringEntityMap.
            if (valueEntry.nested == null)
                a_exportFields.put(pore.getKey(), valueEntry.value);
            else
                a_exportFields.put(pore.getKey(), valueEntry.nested.serialize(nNextVersion, a_eDetailLevel));
        }
    }

    // create for key
    public static NestedValueMap create(INotifier a_oHeader, String a_sKey) {
        return createForKey(new NestedValueMap(), a_oHeader, a_sKey);
    }

}
