/*
 * Read-only contract for a named tag with an integer count.
 */
package com.zenvitor.android.module.moments.contracts;

public interface IMomentTag {
	String getName();
	int getCount();
}
