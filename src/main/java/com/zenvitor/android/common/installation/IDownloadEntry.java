/*
 * Contract for a download job: a stored entry that also serves as file request arguments and
 * exposes its status, progress and payload.
 */
package com.zenvitor.android.common.installation;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public interface IDownloadEntry extends IEntry, IFileRequestArgs {
    void setId(int entryId);
    int getStatus();
    void setStatus(int nStatus);
    int getProgress();
    int getPriority();
    int getCount();
    String getTarget();
    @Override
    String getFileName();
    String getChecksum();
    long getTotalBytes();
    byte[] getData();
}
