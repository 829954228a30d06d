/*
 * An entry with display text and an integer place value.
 */
package com.zenvitor.android.common.entities;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public interface ISearchItem extends IEntry{
	public String getText();
	public int getPlace();
	
}
