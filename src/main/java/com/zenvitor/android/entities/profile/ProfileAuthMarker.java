/*
 * A marker type that extends ProfileEntry and adds no members.
 */
package com.zenvitor.android.entities.profile;

public interface ProfileAuthMarker extends ProfileEntry {
}
