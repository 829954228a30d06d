/*
 * Single-field holder for the avatarrealpath string, with no behaviour.
 */
package com.zenvitor.android.bean;

public class UpLoadImageBean {
	public String avatarrealpath;
}
