package com.zenvitor.android.common.media;

/**
 * A player of audio files, as its listeners see it.
 */
public interface IPlayer {
}
