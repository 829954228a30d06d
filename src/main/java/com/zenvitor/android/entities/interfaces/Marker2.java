/*
 * Empty interface with no members; SlideSettings is one type declaring it.
 */
package com.zenvitor.android.entities.interfaces;

public interface Marker2
{
}
