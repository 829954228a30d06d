/*
 * Defines a vocabulary list as a container of IVocab items, with local and remote ids, a reference
 * name, sort key, raw data, state bits, position and version; getVocabs exposes the items
 * themselves.
 */
package com.zenvitor.android.common.entities.vocabs;

import com.zenvitor.android.common.data_access_layer.providers.IContainer;

import java.util.List;

public interface IVocabList extends IContainer<IVocab> {
	public int getRemoteId();
	public void setId(int id);
	public String getReferenceName();
	public int getSortKey();
	public String getData();
	public int getState();
	public int getPosition();
	public int getVersion();
	@Override
	public int getId();
	
	public List<IVocab> getVocabs();
}
