/*
 * Contract for a request whose result is consumed through a stream reader.
 */
package com.zenvitor.android.common.installation;

import com.zenvitor.android.common.rest.response.IStreamReader;

public interface IFileRequest {
    void read(IStreamReader streamReader) throws Exception;
}
