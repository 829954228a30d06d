package com.zenvitor.android.common.entities.phrasebook;

import com.zenvitor.android.common.help_classes.AbstractFlags;

/**
 * Bits telling where a phrase book is offered.
 */
public class PhraseBookPlacement extends AbstractFlags<PhraseBookPlacement> {

    public PhraseBookPlacement(int flags) {
        super(flags);
    }

    public int getValue() {
        return getFlags();
    }
}
