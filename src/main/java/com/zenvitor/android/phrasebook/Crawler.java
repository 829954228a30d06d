/*
 * Contract for a configure-then-start job that can be cancelled and polled for busy state.
 */
package com.zenvitor.android.phrasebook;

import com.zenvitor.android.intents.CrawlerIntent;

public interface Crawler {
    boolean isBusy();
    void setVerbose(boolean value);
    void cancel();
    void setPlayAudio(boolean value);
    void setParameters(CrawlerIntent intent);
    void start();
}
