/*
 * Wraps a single SettingInfo, fixed at construction, and returns it from getTarget.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.interfaces.SettingInfo;

public class EntityHandle {
	
	//PROPERTIES
	private final SettingInfo m_applicable;
	
	public EntityHandle(SettingInfo applicable){
		m_applicable = applicable;
	}
	
	public SettingInfo getTarget() { return m_applicable; }
}
