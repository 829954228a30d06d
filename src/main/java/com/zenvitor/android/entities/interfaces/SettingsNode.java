/*
 * Identifies a settings node by a string key and a ContentSource item kind.
 */
package com.zenvitor.android.entities.interfaces;

import com.zenvitor.android.entities.EntityTypes;

public interface SettingsNode
{
	public String getKey();
	public EntityTypes.ContentSource getItemKind();
}
