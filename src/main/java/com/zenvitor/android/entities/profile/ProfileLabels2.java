/*
 * Requires a title and a subtitle string from implementing types.
 */
package com.zenvitor.android.entities.profile;

public interface ProfileLabels2 {
    public String getTitle();
    public String getSubtitle();
}
