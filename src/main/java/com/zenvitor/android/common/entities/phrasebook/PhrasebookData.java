/*
 * Type and option bits of a phrase book, parsed from a JSON string; both default to 0.
 */
package com.zenvitor.android.common.entities.phrasebook;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.log.LogWriter;

import org.json.JSONObject;

public class PhrasebookData {
    private final int type;
    private int flags;

    public PhrasebookData(int type) {
        this.type = type;
    }

    /**
     * Bits of the book's options, e.g. 2: enabled.
     */
    public int getFlags() {
        return flags;
    }

    public int getType() {
        return type;
    }

    /**
     * Never returns null: empty input or unparsable JSON gives type 0 and flags 0, and missing
     * keys read as 0. For example, {"pbType":3} gives type 3 with flags 0.
     */
    public static PhrasebookData parse(String jsonData) {
        PhrasebookData result = null;
        if (StringHelper.isEmpty((CharSequence) jsonData))
            result = new PhrasebookData(0);
        else {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                result = new PhrasebookData(jsonObject.optInt("pbType", 0));
                result.flags = jsonObject.optInt("pbFlags", 0);
            } catch (Exception e) {
                // The error is logged and swallowed, so the caller still gets an object.
                LogWriter.logException(e);
                result = new PhrasebookData(0);
            }
        }
        return result;
    }
}
