/*
 * Gives every instance a random UUID string, fixed at construction.
 */
package com.zenvitor.android.module.moments.contracts;

import java.util.UUID;

public abstract class UniqueIdHolder {
	private final String uniqueId = UUID.randomUUID().toString();
	
	public String getUniqueId(){
		return uniqueId;
	}
}
