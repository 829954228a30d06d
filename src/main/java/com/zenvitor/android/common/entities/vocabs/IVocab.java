/*
 * Defines one vocabulary item for the data layer, with both a local id and a remote id, learning
 * counters and display data; only id and flags can be changed through it.
 */
package com.zenvitor.android.common.entities.vocabs;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public interface IVocab extends IEntry {
	public int getRemoteId();
	public void setId(int id);
	public int getFlags();
	public void setFlags(int flags);
	public String getMeaning();
	public int getSortKey();
	public String getAudioTag();
	public String getData();
	public int getProgress();
	@Override
	public int getId();
	public int getErrors();
	public boolean isLocal();
}
