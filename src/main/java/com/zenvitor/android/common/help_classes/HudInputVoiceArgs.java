/*
 * Holds optional audio input settings as boxed integers, so each one can be null when not set.
 */
package com.zenvitor.android.common.help_classes;

public class HudInputVoiceArgs {
	public Integer sampleRate;
	public Integer channels;
	public Integer bitDepth;
	public Integer bufferSize;
}
