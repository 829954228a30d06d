/*
 * Tests one flag by its position. isSet and hasFlag both forward to check, so an implementation
 * only has to supply check.
 */
package com.zenvitor.android.entities.profile;

public interface FlagChecker {
    public boolean check(int pos);

    default boolean isSet(int pos) {
        return check(pos);
    }

    default boolean hasFlag(int pos) {
        return check(pos);
    }
}
