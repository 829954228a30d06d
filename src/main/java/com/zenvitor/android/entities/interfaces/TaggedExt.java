/*
 * Extends Tagged without adding any members of its own.
 */
package com.zenvitor.android.entities.interfaces;

public interface TaggedExt  extends Tagged
{
}
