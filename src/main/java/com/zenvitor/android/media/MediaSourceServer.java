/*
 * Adds to MediaServerV2 three public fields naming the current media kind, id and path; reset
 * returns them to null, 0 and empty, and proximity sensor use follows a network config flag.
 */
package com.zenvitor.android.media;

import com.zenvitor.android.common.media.MediaServerV2;
import com.zenvitor.android.help_classes.config.AppConfig;

public class MediaSourceServer extends MediaServerV2
{
	public MediaSource type = null;
	public int mediaId = 0;
	public String mediaPath = "";

	@Override
	protected boolean usesProximitySensor() {
		return AppConfig.instance.getNetworkConfig().isRepeatAudioToVoiceCell();
	}
	
	@Override
	public void reset() {
		type = null;
		mediaId = 0;
		mediaPath = "";
	}

	public static enum MediaSource
	{
		CHAT_MESSAGE,
		PHRASE,
		PHRASE_DICTION,
		VOCAB,
		AUDIO_TRANSLATE,
		MOMENT
	}
		
}
