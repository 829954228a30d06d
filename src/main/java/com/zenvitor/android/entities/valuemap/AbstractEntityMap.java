/*
 * Base for string-keyed maps stored as versioned text through a ParamCodec built with ":" and "?".
 * serialize gathers the header fields and then the subclass fields into one map and encodes them
 * with getSubVersion. parse reads the stored version and hands the parsed fields to loadLevel only
 * when that version is no newer than getSubVersion. Subclasses fill entries in loadLevel and write
 * them out in saveFields.
 */
package com.zenvitor.android.entities.valuemap;

import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.ParamCodec;
import com.zenvitor.android.entities.settings.ParametersBase;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEntityMap<T> extends ParametersBase {
    /**
     * One static codec shared by every instance and subclass; getTable returns it for parsing.
     */
    private final static ParamCodec separator = new ParamCodec(":", "?");
    protected final Map<String, T> entries = new HashMap<>();

    public int getSubVersion() {
        return 1;
    }

    @Override
    protected void setDefaults() {
    }

    @Override
    protected ParamCodec getTable() {
        return separator;
    }

    // serialization
    @Override
    public String serialize(int a_nNextVersion, DetailLevel a_eDetailLevel) {
        Map<String, String> exportFields = new HashMap<>();
        writeHeader(exportFields, a_nNextVersion, a_eDetailLevel);
        // Runs after writeHeader into the same HashMap, so a subclass key equal to a header key
        // replaces the header value.
        saveFields(exportFields, a_nNextVersion, a_eDetailLevel);
        return ParamCodec.serializeDefault(getSubVersion(), exportFields, a_nNextVersion);
    }

    // data import
    @Override
    protected void parse(String a_sSettings) {
        setVersion(getTable().parseSubVersion(a_sSettings));
        // A stored version above getSubVersion() loads only the header and leaves entries as they
        // were.
        if (getVersion() <= getSubVersion()) {
            Map<String, String> exportFields = getTable().parse(a_sSettings);
            // Passes the stored version rather than getSubVersion, so subclasses switch on it;
            // text stored at version 1 reaches their case 1.
            loadLevel(exportFields, getVersion());
        }
    }

    protected void loadLevel(Map<String, String> a_importFields, int a_nCurVersion) {
    }

    protected void saveFields(Map<String, String> a_exportFields, int a_nCurVersion, DetailLevel a_eDetailLevel) {
    }
}
