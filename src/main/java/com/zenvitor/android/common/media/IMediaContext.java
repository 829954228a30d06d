/*
 * Gives access to the media server used for playback.
 */
package com.zenvitor.android.common.media;

public interface IMediaContext {
    IMediaServer getMediaServer();
}
