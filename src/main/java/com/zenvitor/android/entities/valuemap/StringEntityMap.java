/*
 * String-to-string map stored through AbstractEntityMap. Each value is escaped with ParamCodec on
 * save and unescaped on load. Iterating walks the map's live entries.
 */
package com.zenvitor.android.entities.valuemap;

import com.zenvitor.android.common.entities.interfaces.INotifier;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.ParamCodec;

import java.util.Iterator;
import java.util.Map;

public class StringEntityMap extends AbstractEntityMap<String> implements Iterable<Map.Entry<String, String>> {

    @Override
    protected void loadLevel(Map<String, String> a_importFields, int a_nCurVersion) {
        // Only version 1 is read; other versions leave entries as they were.
        switch (a_nCurVersion) {
            case 1:
                for (Map.Entry<String, String> pore : a_importFields.entrySet())
                    entries.put(pore.getKey(), ParamCodec.unescape(pore.getValue()));
                break;
        }
    }

    @Override
    protected void saveFields(Map<String, String> a_exportFields, int a_nCurVersion, DetailLevel a_eDetailLevel) {
        for (Map.Entry<String, String> pore : entries.entrySet()) {
            String valueEntry = pore.getValue();
            // Only values are escaped; keys are written as they stand, matching loadLevel, which
            // unescapes values alone.
            a_exportFields.put(pore.getKey(), ParamCodec.escape(valueEntry));
        }
    }

    // create for key
    public static StringEntityMap create(INotifier a_oHeader, String a_sKey) {
        return createForKey(new StringEntityMap(), a_oHeader, a_sKey);
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        // Returns the live entry-set iterator, so Iterator.remove deletes from the map.
        return entries.entrySet().iterator();
    }
}
