/*
 * Playback contract for audio bound to a view: state, play and stop, display text and style.
 */
package com.zenvitor.android.module.moments.playback;

import com.zenvitor.android.common.media.EAudioState;
import com.zenvitor.android.messages.MessageStatus;

public interface AudioPlayer<T extends ViewTarget> extends ViewBinder<T> {
	EAudioState getState();
	void stop();
	void play();
	String getFileName();
	MessageStatus getStyle();
}
