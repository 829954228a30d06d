/*
 * A MediaPreset that reports PLAYLIST as its content source. createCopy builds an empty Playlist
 * and copies this one into it.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.EntityTypes.ContentSource;

public class Playlist extends MediaPreset {

	protected Playlist() {
	}
	
	protected Playlist(final String localId) {
		this();
		// The local id is stored as the preset's text.
		setText(localId);
	}
	
	public Playlist(final PresetData presetData) {
		super(presetData);
	}
	
	@Override
	public ContentSource getItemKind() {
		return ContentSource.PLAYLIST;
	}
	
	@Override
	protected Preset createCopy(){
		Playlist playlist = new Playlist();
		playlist.copyFrom(this);
		return playlist;
	}
}
