package com.zenvitor.android.entities.profile;

/**
 * Answers for a single int position; ProfileView.getSortFilter returns one.
 */
public interface FlagChecker {
    public boolean check(int pos);
}
