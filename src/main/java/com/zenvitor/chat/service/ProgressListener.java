/*
 * Receives progress as a count out of a total, identified by a tag.
 */
package com.zenvitor.chat.service;

public interface ProgressListener {
    void onProgress(int progress, int total);

    String getTag();
}
