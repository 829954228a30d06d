/*
 * Declares no members beyond those it inherits from IEntry.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public interface SettingsEntry extends IEntry
{
}
