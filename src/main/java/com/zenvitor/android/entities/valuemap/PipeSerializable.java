/*
 * Abstract settings object that serializes by collecting header fields and then subclass fields
 * into one map and encoding it with getSubVersion. It keeps its own static ParamCodec built with
 * ":" and "|".
 */
package com.zenvitor.android.entities.valuemap;

import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.settings.ParametersBase;

import java.util.HashMap;
import java.util.Map;

public abstract class PipeSerializable extends ParametersBase {
    private final static ParamCodec separator = new ParamCodec(":", "|");

    public int getSubVersion() {
        return 1;
    }

    @Override
    public String serialize(int a_nNextVersion, DetailLevel a_eDetailLevel) {
        Map<String, String> exportFields = new HashMap<>();
        writeHeader(exportFields, a_nNextVersion, a_eDetailLevel);
        // Runs after writeHeader into the same HashMap, so a subclass key equal to a header key
        // replaces it.
        saveFields(exportFields, a_nNextVersion, a_eDetailLevel);
        return ParamCodec.serializeDefault(getSubVersion(), exportFields, a_nNextVersion);
    }

    /**
     * Writes nothing by default, so only the header is exported unless a subclass overrides it.
     */
    protected void saveFields(Map<String, String> a_exportFields, int a_nCurVersion, DetailLevel a_eDetailLevel) {
    }
}
