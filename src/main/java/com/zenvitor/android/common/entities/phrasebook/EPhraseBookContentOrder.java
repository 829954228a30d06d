/*
 * Content kinds that a phrase book can show, each with a distinct bit value.
 */
package com.zenvitor.android.common.entities.phrasebook;

import com.zenvitor.android.common.help_classes.EnumInfo;

@EnumInfo(isVisible = true, isDefault = false)
public enum EPhraseBookContentOrder {
    NONE(0x0),
    TRANSLATION(0x1),
    TRANSCRIPTION(0x2),
    COMMENTS(0x4),
    TEXT(0x8);

    public final int flag;

    private EPhraseBookContentOrder(int value){
        flag = value;
    }

    /**
     * Matches exact values only, so a combined value such as 3 (TRANSLATION plus TRANSCRIPTION) or
     * an unknown value returns null.
     */
    public static EPhraseBookContentOrder fromFlag(int flag){
        for(EPhraseBookContentOrder ordinal : values()){
            if (ordinal.flag == flag)
                return ordinal;
        }
        return null;
    }
}
