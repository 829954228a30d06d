/*
 * Arguments naming a request type plus the folder and file it targets.
 */
package com.zenvitor.android.common.installation;

public interface IFileRequestArgs {
    int getRequestType();
    String getFolder();
    String getFileName();
}
