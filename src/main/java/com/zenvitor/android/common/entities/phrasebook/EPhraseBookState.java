/*
 * Availability state of a phrase book, stored as an integer.
 */
package com.zenvitor.android.common.entities.phrasebook;

public enum EPhraseBookState {
    ON(0), OFF(1), ADMIN_ONLY(2);

    private final int value;

    public int getValue() {
        return value;
    }

    private EPhraseBookState(int value){
        this.value = value;
    }

    /**
     * A null value throws NullPointerException when it is unboxed for the comparison; a value with
     * no match, such as 5, throws IllegalArgumentException.
     */
    public static EPhraseBookState fromValue(Integer value){
        EPhraseBookState result = null;
        for(EPhraseBookState state: EPhraseBookState.values()){
            if (state.getValue() == value){
                result = state;
                break;
            }
        }
        if (result == null){
           throw new IllegalArgumentException("EPhraseBookState - fromInt");
        }
        return result;
    }
}
