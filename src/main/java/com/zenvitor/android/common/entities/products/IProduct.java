/*
 * Defines a read-mostly product entry for the data layer: it extends IEntry, exposes descriptive,
 * locating and ordering values through getters, and lets only its status change, through
 * setStatus.
 */
package com.zenvitor.android.common.entities.products;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;
import com.zenvitor.android.common.installation.ProductAction;

public interface IProduct extends IEntry {
	public String getName();
	public void setStatus(int status);
	public String getDescription();
	public String getIconUrl();
	public int getCode();
	public String getLanguage();
	public String getUrl();
	public int getLevel();
	public ProductAction getAction();
	public long getTimestamp();
	public int getFlags();
	public String getPath();
	public int getOrder();
}
