/*
 * Empty type with no members; TypedSettingsFactory returns settings objects through it.
 */
package com.zenvitor.android.entities.interfaces;

public interface Tagged
{
}
