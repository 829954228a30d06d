/*
 * Plain holder of an int flag, which defaults to 0, and three strings for versions and a message.
 */
package com.zenvitor.android.bean;

public class VersionInfo {
	public int flag;
	public String central_version;
	public String message;
	public String new_version;
}
