/*
 * Callback that consumes a response body stream, given its expected length, or -1 when that is
 * unknown.
 */
package com.zenvitor.android.common.rest.response;

import java.io.IOException;
import java.io.InputStream;

public interface IStreamReader {
    void readStream(InputStream stream, int totalCount) throws IOException;
}
