package com.zenvitor.chat.state.entries;

/**
 * Sticker source data; Provider names where a sticker comes from.
 */
public class StickerData {
	public enum Provider {
		StickerPipe
	}
}
