/*
 * Marks a profile payload entry type and adds no members of its own.
 */
package com.zenvitor.android.entities.profile;

public interface ProfileContract extends ProfilePayloadEntry
{

}
