/*
 * Adds nothing to IRemoteFileListener; it only gives file handlers a type of their own.
 */
package com.zenvitor.android.controllers;

public interface IRemoteFileHandler extends IRemoteFileListener{

}
