/*
 * VoiceRecorder calls this every 100 ms, passing the maximum amplitude as bitDepth and 100 as
 * bufferSize.
 */
package com.zenvitor.android.common.media;

public interface IAmplitudeListener {
    void onAmplitude(int bitDepth, int bufferSize);
}
